/*
 * Raises a flag or opens the page selection list, depending on type, and otherwise reacts to
 * string events. Any string event except "adExit" stores the message in the public stringValue and
 * sets flagged. finished is never set in this class.
 */
package com.taltavik.book.action;

import com.taltavik.core.ObjectList;
import com.taltavik.entity.CheckpointManager;
import com.taltavik.newgameproject.credits.GameScreen;

/**
 * Type 13 raises flagged; type 18 opens the page list. Neither sets finished in start.
 */
public class TextAction extends BaseAction {
    boolean disposing = false;

    public TextAction(int actionType){
        super(actionType);
    }

    /**
     * Starts as an empty list; setTextSource replaces it with the caller's list, which dispose
     * then clears.
     */
    private ObjectList<String> textSource = new ObjectList<>();

    @Override
    public void dispose(){
        if(disposing)return;
        disposing = true;

        if(this.textSource != null) this.textSource.clear();
        this.textSource = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void start() {

        switch (this.actionType){
            case 13:

                flagged = true;

                break;
            case 18:
                // Runs only when no credits GameScreen state is active: the stage select builds a
                // button per text, and the result goes to CheckpointManager before the stage
                // select is shown.
                if(GameScreen.currentState == null){
                    CheckpointManager.setItems(
                            GameScreen.getInstance().getStageSelect().loadPages(textSource));
                    GameScreen.getInstance().showStageSelect();
                }
                break;
        }
    }

    @Override
    public void update() {
    }
    @Override
    public boolean isFinished() {
        return this.finished;
    }

    public TextAction setTextSource(ObjectList<String> texts) {
        this.textSource = texts;
        return this;
    }

    public TextAction setEventName(String arg) {
        this.stringValue = arg;
        return this;
    }

    @Override
    public void onStringEvent(String msg){
        switch (msg){
            case "adExit" -> {
            }
            default -> {
                stringValue = msg;
                this.flagged = true;
            }
        }
    }
}
