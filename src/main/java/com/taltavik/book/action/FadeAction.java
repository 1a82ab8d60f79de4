/*
 * Fades the shared black overlay by moving the static BaseAction.alpha toward a goal. Type 5 sets
 * it opaque at once, type 6 fades to opaque and type 7 fades to clear, each over 8 seconds. update
 * eases alpha each frame. On Android, type 6 can stay open after the fade until an "adExit" string
 * event arrives.
 */
package com.taltavik.book.action;

import com.badlogic.gdx.Gdx;
import com.taltavik.book.screen.SceneManager;
import com.taltavik.core.PlatformService;
import com.taltavik.newgameproject.GameAdController;

public class FadeAction extends BaseAction{

    private boolean fading;
    private float fadeElapsed;
    /**
     * Despite the name, this is the alpha the fade moves toward: 255 for type 6, 0 for type 7.
     */
    private float fadeFrom;
    private float fadeDuration;
    boolean disposing = false;

    public FadeAction(int actionType){
        super(actionType);
    }

    @Override
    public void dispose(){
        if(disposing)return;
        disposing = true;
        super.dispose();
        disposing = false;
    }
    @Override
    public void start() {

        switch(this.actionType){

            case 5 -> {
                this.fading = false;
                alpha = 255;
                this.finished = true;
            }
            case 6 ->{
                this.fading = true;
                this.fadeFrom = 255;
                alpha=0;
                // Fixed 8-second duration: with fadeElapsed at 2, t = 0.25.
                this.fadeDuration = 8;
                this.finished=false;

            }
            case 7 -> {
                this.fading = true;
                this.fadeFrom = 0;
                alpha = 255;
                this.fadeDuration = 8;
                this.finished=false;
                break;
            }

        }
    }

    @Override
    public void update() {
        fade(this.fadeFrom, this.fadeDuration);
    }

    private void fade(float target, float duration){

        if(!fading)return;

        fadeElapsed+=Gdx.graphics.getDeltaTime();
        float t = fadeElapsed / duration;

            alpha = SceneManager.lerp(alpha, target, t);

            // On ending, alpha snaps to the goal; with goal 255, a value of 253.5 is within 2 and
            // becomes 255.
            if(t >= 1

                    ||Math.abs(alpha - target) < 2){
                fading = false;
                alpha = target;

                // on Android this fade waits for the ad to finish
                if(this.actionType == 6){
                    if(PlatformService.isAndroid()){
                        // Only a showNextAd result of 2 finishes here; otherwise fading is off,
                        // but the action stays unfinished until onStringEvent gets "adExit".
                        if(GameAdController.showNextAd()==2){
                            this.finished = true;
                        }
                    }else{
                        this.finished = true;
                    }

                }else{
                    this.finished = true;
                }
            }
    }

    @Override
    public void onStringEvent(String msg){
        switch (msg){
            case "adExit" -> {
                this.finished = true;
            }
        }
    }
    @Override
    public boolean isFinished() {
        return this.finished;
    }
}
