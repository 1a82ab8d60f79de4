/*
 * Runs child actions side by side. start starts each child, and update advances the unfinished
 * ones and records finished ones in childDone. The group finishes once every slot is 1.
 * setChildren must run before start, since it supplies both the list and the matching done array.
 * Int events and touches go only to children of type 19 or 20, while drawAction draws every child.
 */
package com.taltavik.book.action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.ObjectList;

import java.util.Arrays;

public class ParallelAction extends BaseAction{

    private ObjectList<BaseAction> children;
    /**
     * One slot per child, in the same order as children: 0 while running, 1 once seen finished.
     */
    private int[] childDone;
    boolean disposing = false;

    public ParallelAction(int actionType){
        super(actionType);
    }

    @Override
    public void dispose(){

        if(disposing)return;
        disposing = true;

        // The group owns its children: each one is disposed and the list emptied.
        if(children != null){
            for(int i = 0; i < children.size(); i++){
                if(children.get(i) != null) children.get(i).dispose();
            }
            children.clear();
        }
        children = null;
        childDone = null;

        super.dispose();
        disposing = false;
    }

    @Override
    public void start() {

        // start starts every child once.
        for(int i = 0; i < children.size(); i++){
            children.get(i).start();
        }
    }

    @Override
    public void update() {



        for(int i = 0; i < children.size(); i++){
                // A child that finishes during its update is marked on the next call, so the group
                // ends at least one update after its last child; children done in start are marked
                // on the first update.
                if(!children.get(i).finished)children.get(i).update();
                else childDone[i]=1;

        }

        // if all children actions are finished, parent action is finished
        if(allDone(childDone)){
            this.finished = true;
        }

    }


    /**
     * An empty array returns true, so a parallel with no children finishes on its first update.
     */
    public boolean allDone(int[] array) {
        for (int value : array) {
            if (value != 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onIntEvent(int msg){
        for(int i = 0; i < children.size(); i++) {

            switch (children.get(i).actionType) {
                case 19, 20 -> children.get(i).onIntEvent(msg);
            }
        }
    }

    @Override
    public void onTouch(int id, int mX, int mY){
        for(int i = 0; i < children.size(); i++) {

            switch (children.get(i).actionType) {
                case 19, 20 ->
                        children.get(i).onTouch(id,mX, mY);
            }
        }
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    public ParallelAction setChildren(ObjectList<BaseAction> childParallelActions) {
        this.children = childParallelActions;
        childDone = new int[childParallelActions.size()];
        Arrays.fill(childDone, 0);
        return this;
    }

    @Override
    public void drawAction(PolygonSpriteBatch pg){
        for(int j = 0; j< this.children.size(); j++){
            // Children that keep BaseAction.drawAction each paint the full-screen box with the
            // shared alpha.
            this.children.get(j).drawAction(pg);
        }
    }
}
