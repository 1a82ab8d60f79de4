/*
 * Snapshots the current page into JSON and stores it in GameStorage under the current book's page
 * number. It then stores "false" under the book's name and clears the book's unlocked flag. The
 * sections are written in the order camera, actors, scene, block and music, each under its own
 * upper-case key. Saving runs synchronously inside start, so the action is finished when start
 * returns.
 */
package com.taltavik.book.action;

import com.taltavik.book.library.BookLibrary;
import com.taltavik.book.screen.SceneManager;
import com.taltavik.camera.CameraManager;
import com.taltavik.core.GameStorage;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.SetIterator;
import com.taltavik.animation.RotatingSpineActor;
import com.taltavik.newgameproject.Transition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a JSON snapshot of the scene in a single start.
 */
public class SaveStateAction extends BaseAction{

    private JSONObject stateJson;

    public SaveStateAction(int actionType){
        super(actionType);
    }

    @Override
    public void start() {
        this.finished = false;
        saveState();
        this.finished = true;

    }

    public void saveState(){
        saveAll();
    }

    private void saveAll(){

        stateJson  = new JSONObject();

        try {

            saveCameraState();

            saveActorState();

            saveSceneState();

            saveBlockState();

            saveMusicState();

            // The storage writes come only after every section is built, so an exception in any
            // section saves nothing; saveAll catches and prints it, and start still marks the
            // action finished.
            GameStorage.save("" + BookLibrary.getInstance().getCurrentEntry().getPageNumber(), stateJson.toString());

            // BookEntry's constructor reads this key with a default of "true", so after a save the
            // book loads with unlocked false.
            GameStorage.save("" + BookLibrary.getInstance().getCurrentEntry().getName(), "false");

            BookLibrary.getInstance().getCurrentEntry().setUnlocked(false);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void saveActorState()throws JSONException {

        JSONObject actorsJSObj = new JSONObject();

        SetIterator iterator = SceneManager.getInstance().assets.keyIterator();

        while (iterator.moveNext()){

            // Every asset is cast to RotatingSpineActor, so an asset of any other type throws and
            // saveAll's catch skips the whole save.
            RotatingSpineActor acA = (RotatingSpineActor)((MapWrapper)SceneManager.getInstance().assets).get(iterator.getCurrent());

            JSONObject actorObj = new JSONObject();

            actorObj.put("positionX", acA.position.x);
            actorObj.put("positionY", acA.position.y);
            actorObj.put("animation", acA.animator3.cache.getAnimationName());
            actorObj.put("loop", acA.animator3.layer);
            actorObj.put("flip", acA.animator3.cache.skeleton.getFlipX());
            actorObj.put("scale", acA.getSpeedMultiplier());

            // Keyed by actor name, so of two actors with the same name only the last one's entry
            // remains.
            actorsJSObj.put(acA.name, actorObj);

        }

        stateJson.put("ACTORSTATE", actorsJSObj);

    }

    public void saveCameraState() throws JSONException {

        JSONObject cameraJSObj = new JSONObject();

        cameraJSObj.put("scale", CameraManager.cameraScale);
        cameraJSObj.put("posX", CameraManager.cameraPosition.x);
        cameraJSObj.put("posY", CameraManager.cameraPosition.y);

        stateJson.put("CAMERASTATE",cameraJSObj);
    }

    public void saveSceneState() throws JSONException{
        JSONObject sceneJSObj = new JSONObject();

        sceneJSObj.put("alpha", BaseAction.alpha);

        stateJson.put("SCENESTATE", sceneJSObj);
    }


    public void saveBlockState()throws JSONException{
        JSONObject blockJSObj = new JSONObject();

        blockJSObj.put("blockID", SceneManager.getInstance().currentBlock.blockId);
        blockJSObj.put("cmdIDX", SceneManager.getInstance().currentBlock.blockIndex);

        stateJson.put("BLOCKSTATE",blockJSObj);

    }

    public void saveMusicState()throws JSONException{
      JSONObject musicJSObj = new JSONObject();

        // The string "null", not a JSON null, marks that the transition is not finished.
        if(Transition.isFinished()){
            musicJSObj.put("music", Transition.current.getPath());
        }else{
            // music not playing
            musicJSObj.put("music", "null");
        }

      stateJson.put("MUSICSTATE", musicJSObj);
    }

    @Override
    public void update() {

    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }
}
