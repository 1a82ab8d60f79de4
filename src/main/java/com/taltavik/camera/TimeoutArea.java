/*
 * Camera area that runs a timed challenge: it carries the area's camera settings, a timer overlay
 * and the end messages, and plays one of two screen transitions. activate merges the area's
 * settings into the camera debug overlay, picks the slide or fade transition, takes camera focus
 * and counts the activation. drawAnchor draws the timer, then "YOU LOST!" or "TIMED OUT!" once
 * finished is set, then the current transition. The area reports itself activatable only in state
 * 3.
 */
package com.taltavik.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.TextBlock;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.GuiAssets;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.transition.FadeTransition;
import com.taltavik.newgameproject.transition.SlideTransition;
import com.taltavik.newgameproject.transition.Transition;
import com.taltavik.newgameproject.credits.GameScreen;

public class TimeoutArea extends CameraNode {

    /**
     * When set, drawAnchor shows the end messages.
     */
    public boolean finished;

    //region Attributes
    public MapWrapper attributes;
    public MapObjectData mapObject;
    /**
     * Phase counter; activate resets it to 0 and isActivatable needs 3.
     */
    private byte state;
    private float timeoutMillis = 3000;
    boolean disposing3 = false;
    private Vector32 targetPos;
    private TextBlock timedOutText;
    private final TextBlock lostText;
    private TextBlock luckText;
    private Vector32 drawPos = new Vector32();
    /**
     * True when the parent node's settings name this area as owner.
     */
    private boolean triggeredByOwner;
    private Transition behaviorA;
    private Transition behaviorB;
    private Transition currentBehavior;
    private Vector32 spawnPos;
    private final int facingDirection;
    //endregion



    //region Constructors
    public TimeoutArea(String name, Vector32 position, MapWrapper<String, String> attributes, MapWrapper<String, String> properties, MapObjectData mapObjectData) {
        super(name, position, attributes, properties, mapObjectData);
        nodeType = 9993;
        this.attributes = attributes;
        this.mapObject = mapObjectData;
        timedOutText = new TextBlock(GuiAssets.narrationFont,400, "TIMED OUT!",1,4,1.8f,200);
        lostText = new TextBlock(GuiAssets.narrationFont,400,"YOU LOST!",1,4,1.8f,200);
        luckText = new TextBlock(GuiAssets.narrationFont,600, "Better Luck Next Time.",1,4,1.5f,200);
        behaviorA = new SlideTransition();
        behaviorB = new FadeTransition();
        // Bonus areas start with the slide transition, all others with the fade.
        if (settings.isBonusArea) {
            currentBehavior = behaviorA;

        } else {
            currentBehavior = behaviorB;

        }
        spawnPos = new Vector32();
        // spawnX and spawnY are required: a missing one makes Float.parseFloat throw
        // NullPointerException. The y value is negated, so spawnY 120 becomes -120.
        spawnPos.x = Float.parseFloat(properties.get("spawnX"));
        spawnPos.y = Float.parseFloat(properties.get("spawnY"))* -1;
        facingDirection = Integer.parseInt(properties.getOrDefault("facingDirection", "0"));

    }
    //endregion



    //region Functions
    @Override
    public void dispose() {
        if (disposing3) {
            return;
        }
        disposing3 = true;
        if (targetPos != null) {
            targetPos.dispose();
        }
        targetPos = null;
        if (spawnPos != null) {
            spawnPos.dispose();
        }
        spawnPos = null;
        if (currentBehavior != null) {
            // The active transition is refreshed before the reference is cleared; behaviorA and
            // behaviorB themselves are kept.
            currentBehavior.refresh();
        }
        currentBehavior = null;
        if (drawPos != null) {
            drawPos.dispose();
        }
        drawPos = null;
        super.dispose();
        disposing3 = false;
    }

    // true once the player has no health left
    private boolean onRefresh(){
        return GameScreen.activeLevel.savedScale <= 0;
    }

    @Override
    public void drawDebug(PolygonSpriteBatch point, Vector32 camera) {
        // Grey translucent box when another node has focus, green when this one does, with the
        // settings listed from the box's min corner.
        if (!CameraManager.focusNode.equals(this)) {
            Bitmap.drawPixelBox(point, bounds.getLeft() - camera.x, bounds.getBottom() - camera.y, bounds.getWidth(), bounds.getHeight(), 128, 128, 128, 100);
        } else {
            Bitmap.drawPixelBox(point, bounds.getLeft() - camera.x, bounds.getBottom() - camera.y, bounds.getWidth(), bounds.getHeight(), 0, 255, 0, 150);
        }
        drawPos.x = bounds.getMinX();
        drawPos.y = bounds.getMinY();
        settings.drawDebug(point, camera, drawPos);
    }


    @Override
    public void drawAnchor(PolygonSpriteBatch point) {


        if(settings.timer != null) {
            settings.timer.drawOverlay(point);
        }
        if (finished) {
            TextBlock str;
            // A player out of health sees "YOU LOST!", otherwise "TIMED OUT!".
            if(onRefresh()) {
                str = lostText;
            }
            else {
                str = timedOutText;
            }

            final float centerX = GameManager.screenWidth / 2;
            // Centred with a 100-unit vertical shift: screen height 720 and a two-line block give
            // 360 - 1 + 100 = 459; the luck text sits 50 below.
            final float centerY = GameManager.screenHeight / 2 - str.lineCount / 2 + 100 ;
            str.draw(point, centerX, centerY, 1, 255, 255, 255, 255);
            luckText.draw(point,centerX,centerY + 50, 1, 255, 255, 255, 255);
        }


        // Drawn last, so the transition covers the timer and the messages.
        currentBehavior.render(point);
    }


    @Override
    public void activate(CameraNode parentCamNode) {
        // Merged through copyFrom, so values this area leaves unset keep the overlay's current
        // ones.
        CameraManager.debugOverlay.copyFrom(settings);

        targetPos = new Vector32();
        // Snapshot of the follow target's position at activation time.
        targetPos.x = CameraManager.followTarget.position.x;
        targetPos.y = CameraManager.followTarget.position.y;
        state = 0;

        // When the parent's owner is this area, the slide transition enters state 0 with argument
        // 2; otherwise the fade is reset to state 0.
        triggeredByOwner = this.equals(parentCamNode.settings.owner);
        if (triggeredByOwner) {
            currentBehavior = behaviorA;
            currentBehavior.enterState(0, 2);
        } else {
            currentBehavior = behaviorB;
            currentBehavior.setState(0);
        }

        CameraManager.setFocusNodeRef(this);

        // Bonus areas override the choice above with the slide transition, allow one activation
        // and set the overlay's scaleMax to its camScale.
        if(settings.isBonusArea){
            currentBehavior = behaviorA;
            settings.maxActivation = 1;
            CameraManager.debugOverlay.scaleMax = CameraManager.debugOverlay.camScale;
        }

        // Unless the area keeps its music, the global transition speed drops to 0.01.
        if(!settings.continueMusic)
            com.taltavik.newgameproject.Transition.setSpeed(0.01f);

        BoundingBox box = new BoundingBox(settings.camPosition.x, settings.camPosition.y, GameManager.screenWidth*settings.camScale, GameManager.screenHeight*settings.camScale);
        float camSize = box.getWidth() * (0.5f - settings.camOffsetX);
        this.offsetX = 0;
        activationCount++;

    }

    @Override
    public void onNodeEntered(CameraNode camNode) {

        // Activate mode 6 skips the default entry handling.
        if(activateMode!=6)
            super.onNodeEntered(camNode);
    }

    //endregion

    @Override
    public boolean isActivatable() {
        return state == 3;
    }
}
