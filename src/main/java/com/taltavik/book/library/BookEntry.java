/*
 * Holds one book of the library: its page number, name, title key and id, the images and data
 * paths derived from its name, a scaled button sprite, and the unlocked flag restored from
 * GameStorage. BookLibrary creates entries and positions their buttons. MusicAction reads the
 * audio path, and SaveStateAction uses the page number and name as storage keys and clears
 * unlocked.
 */
package com.taltavik.book.library;

import com.taltavik.core.Bitmap;
import com.taltavik.core.GameStorage;
import com.taltavik.entity.Sprite2;
import com.taltavik.entity.Vector32;

public class BookEntry {

    public int getId() {
        return id;
    }

    boolean locked = false;

    private Bitmap thumbnail;
    private Bitmap previewImage;
    private Bitmap backgroundImage;

    private String titleKey;
    private String name;
    private String mapPath;
    private String actionPath;
    private String audioPath;
    private boolean unlocked;
    private boolean comingSoon;
    private Vector32 position;
    private int pageNumber;
    private final int id;
    private Sprite2 button;


    public BookEntry(int pageNumber, String entryName, float x, float y, float scale, String status, String titleKey, int id){
        // Every asset path derives from entryName. For "forest" the thumbnail is
        // "Images/GUI/Menu/bookLibrary/forest/forest", and the preview and background add
        // "preview" and "BG". The map and action files are "maps/forest/forest.map" and
        // "maps/forest/forest.am", and audio lives under "maps/forest/audioData/".
        String path = "Images/GUI/Menu/bookLibrary/" + entryName + "/";

        this.pageNumber = pageNumber;

        this.titleKey = titleKey;

        name = entryName;

        this.id = id;

        thumbnail = new Bitmap(path + entryName);

        position = new Vector32(x,y);

        // The button takes the page number and name, with x and y truncated to int.
        button = Sprite2.createFromImageScaled(pageNumber,entryName,(int)x,(int)y,thumbnail,scale);

        // The status string changes only comingSoon; every status loads the same images and paths.
        switch (status) {
            case "coming soon":
                comingSoon = false;
                previewImage = new Bitmap(path + entryName + "preview");
                backgroundImage = new Bitmap(path+ entryName + "BG");
                mapPath = "maps/" + entryName + "/"+entryName +".map";
                actionPath= "maps/" + entryName + "/"+entryName +".am";
                audioPath = "maps/"+entryName+  "/audioData/";
                // A missing key reads as "true"; parseBoolean turns any stored text other than
                // "true", ignoring case, into false.
                unlocked = Boolean.parseBoolean(GameStorage.read("" + entryName,"true"));
                break;
            default:
                comingSoon = true;
                previewImage = new Bitmap(path + entryName + "preview");
                backgroundImage = new Bitmap(path+ entryName + "BG");
                mapPath = "maps/" + entryName + "/"+entryName +".map";
                actionPath= "maps/" + entryName + "/"+entryName +".am";
                audioPath = "maps/"+entryName+  "/audioData/";
                unlocked = Boolean.parseBoolean(GameStorage.read("" + entryName,"true"));
                break;
        }

    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getName() {
        return name;
    }

    public String getMapPath() {
        return mapPath;
    }

    public String getActionPath() {
        return actionPath;
    }

    public Vector32 getPosition() {
        return position;
    }

    public Sprite2 getButton() {
        return button;
    }

    public Bitmap getPreviewImage() {
        return previewImage;
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }



    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public int getPageNumber() {
        return pageNumber;
    }
    public String getTitleKey() {
        return titleKey;
    }

    // The names other classes use for the members above.
    public String getBookName() { return name; }
    /**
     * getDataPath returns the .map path, and getBasePath returns the audio folder.
     */
    public String getDataPath() { return mapPath; }
    public String getBasePath() { return audioPath; }
    public Bitmap getBackground() { return backgroundImage; }
    /** Saved state (camera, actors, block, scene, music) is stored under the page number. */
    public int getCameraStateKey() { return pageNumber; }
    /** True until SaveStateAction first saves this book, like isUnlocked. */
    public boolean isFirstPlay() { return unlocked; }
    /**
     * Like isFirstPlay, these three return unlocked, so setUnlocked changes all four together.
     */
    public boolean isNewSession() { return unlocked; }
    public boolean isDefaultCamera() { return unlocked; }
    public boolean isActive() { return unlocked; }
}
