/*
 * Keeps the static level list and the player's progress: the last unlocked level number and a
 * per-level completion string are read from and written to GameStorage, game modes are kept in a
 * small list, and one level is held as current. initChapter is the entry point and must run before
 * level lookups, since it builds the mode list and, for chapter 1, the level list and flags.
 * getMapPath and getCurrentMapPath call each other, but the activeMode checks send each call down
 * at most one more level.
 */
package com.taltavik.newgameproject;

import com.taltavik.config.DebugLogger2;
import com.taltavik.core.GameStorage;
import com.taltavik.core.ObjectList;
import com.taltavik.entity.ShuffledBag;
import com.taltavik.GameMode;

public class LevelManager {
    public static ObjectList<LevelInfo> levels;
    public static boolean loading;


    public static int progressCounter = 0;
    public static ShuffledBag<LevelInfo> levelQueue;
    public static GameMode activeMode;
    public static int modeIndex ;
    public static int pendingIndex ;
    public static int lastLevelIndex;
    private static boolean initialized = false;
    public static ObjectList<GameMode> survivalModes ;
    private static int selectedLevelNumber;
    private static LevelInfo currentLevel;
    private static int lastUnlockedLevel;


    /**
     * Restores every static to its empty default, including an empty level list, so initChapter
     * must run again before use.
     */
    public static void reset() {
        levels = new ObjectList<>();
        loading = false;
        levelQueue = null;
        progressCounter = 0;
        activeMode = null;
        modeIndex = 0;
        pendingIndex = 0;
        lastLevelIndex = 0;
        survivalModes = new ObjectList<>();
        selectedLevelNumber = 0;
        currentLevel = null;
        initialized = false;
        lastUnlockedLevel = 0;
        completedFlags = null;
    }
    /**
     * Persists the number as a decimal string, e.g. 6 is stored as "6".
     */
    public static void setLastLevelUnlocked(int lastUnlocked) {
        lastUnlockedLevel = lastUnlocked;
        GameStorage.save("lastLevelUnlocked", "" + lastUnlocked);
    }


    private static StringBuffer completedFlags ;

    /**
     * A stored "0" means no saved flags yet: it is padded with levels.size() - 1 more zeros, so
     * three levels give "000", one flag per level. Any other stored value is used as is and must
     * hold at least levels.size() characters for applyCompletedFlags.
     */
    private static void loadCompletedFlags() {
        String value = GameStorage.read("completedLevel", "0");
        completedFlags = new StringBuffer(value);
        switch (completedFlags.toString()){
            case "0": {
                for (int i = 1 ; i < levels.size() ; i++){
                    completedFlags.append("0");
                }
            }
        }
        applyCompletedFlags();
    }
    /**
     * Character i maps to level i in list order: '1' marks it selected, '0' clears it, and any
     * other character leaves it unchanged.
     */
    public static void applyCompletedFlags() {
        for (int i = 0; i < levels.size(); i++) {
            switch (completedFlags.charAt(i)) {
                case '0' -> levels.get(i).setSelected(false);
                case '1' -> levels.get(i).setSelected(true);
            }
        }
    }
    // mode ids: 1001 story, 1002 survival
    public static void createSurvivalModes(){
        survivalModes = new ObjectList<>();
        survivalModes.add(new GameMode(1001));
        survivalModes.add(new GameMode(1002));

    }
    /**
     * Chapter 1 loads saved progress; chapter 2 or any other number leaves the level list as it
     * was. initialized and loading are set afterwards either way.
     */
    public static void initChapter(int chapterNumber){
        createSurvivalModes();
        setSelectedLevelNumber(chapterNumber);
        switch (chapterNumber){
            case 1 : loadProgress();break;
            case 2 : loadEmpty();break;
        }
        initialized = true;
        loading = false;
    }
    private static void loadProgress(){
        // Defaults to "1" when nothing is saved; the value is written back through
        // setLastLevelUnlocked.
        String stingLevel = GameStorage.read("lastLevelUnlocked",String.valueOf(1));
        setLastLevelUnlocked(Integer.parseInt(stingLevel));
        levels = new ObjectList<>();
        // The list built here holds only the test level, number 100; with the default last
        // unlocked level 1 it is created locked, since 100 > 1.
        levels.add(LevelInfo.create(100));
        lastLevelIndex = getLastLevelIndex();
        loadCompletedFlags();
    }


    private static void loadEmpty(){

    }
    public static void selectActiveMode(int id){
        // Scans the whole list; if no mode has the id, activeMode keeps its previous value.
        for(int i=0;i<survivalModes.size();i++){
            if(survivalModes.get(i).modeId == id){
                activeMode =survivalModes.get(i);
            }
        }
    }
    public static void setCurrentLevel(int number){
        // Requests made while loading is true are dropped.
        if(loading) return;
        for(int i=0;i<levels.size();i++){
            LevelInfo level = levels.get(i);
            if(number == level.getLevelNumber()){
                currentLevel = level;
                return;
            }
        }
        DebugLogger2.error("Level not found in list: " + number);
    }
    public static void selectLevel(String world , String levelId){
        for(int i=0;i< levels.size() ; i++){
            LevelInfo level = levels.get(i);
            // levelId alone repeats across worlds, so both fields must match.
            if(levelId.equals(level.getLevelId()) && world.equals(level.getWorld())){
                setCurrentLevel(level.getLevelNumber());
                return;
            }
        }
        DebugLogger2.error("Level not found in list: "+world + "mission "+levelId);
    }

    public static LevelInfo getCurrentLevel(){
        return currentLevel;
    }
    public static boolean isUnlocked(int levelNumber) {
        return levelNumber <= lastUnlockedLevel;
    }

    private static int getLastLevelIndex() {
        int index = levels.size()-1;
        return index;
    }
    private static void setSelectedLevelNumber(int number){
        selectedLevelNumber = number;
    }
    /**
     * Non-story modes take the path from getCurrentMapPath. Otherwise the name follows levelId and
     * boss status: a test id gives 0Test.map, a boss uses its id as the file name, and other
     * levels use LevelN, e.g. level 5 becomes maps/World1/Level4/Level4.map.
     */
    public static String getMapPath(LevelInfo level){
        if(activeMode != null && activeMode.modeId != 1001)
            return getCurrentMapPath();
        else if(activeMode != null && activeMode.modeId == 1002)
            return getCurrentMapPath();


        if(level.getLevelId().toLowerCase().contains("test"))
            return  getFolderPath(level)+"/0Test.map";
        else if(isBossLevel(level.getLevelNumber()))
            return getFolderPath(level) + "/"+level.getLevelId()+ ".map";
        else
            return getFolderPath(level)+"/Level"+level.getLevelId()+".map";
    }
    public static boolean isBossLevel(int levelNumber) {
        switch (levelNumber) {
            case 4:   // 1-3 boss
            case 7:   // 1-5 boss
            case 11:  // 2-3 boss
            case 14:  // 2-5 boss
            case 19:  // 3-4 boss
            case 21:  // 3-5 boss
            case 25:  // 4-3 boss
            case 28:  // 4-5 boss
            case 29:  // 4-5 boss chase
                return true;
        }
        return false;
    }
    public static String getFolderPath(LevelInfo level) {

        if(level != null){
            if(level.getName().contains("Test")) {
                return "maps/0Test/";
            }
            if(level.getName().contains("prologue")) {
                return "maps/episode1/prologue";
            }
            if(isBossLevel(level.getLevelNumber()))  return "maps/World"+level.getWorld()+"/"+level.getLevelId();
            return "maps/World" + level.getWorld() + "/Level" + level.getLevelId();
        }
        else {
            // With no level, activeMode must be non-null; only mode 1002 yields a folder,
            // otherwise the result is null.
            if(activeMode.modeId == 1002) {
                return "maps/survival/saviour";
            }
        }
        return null;
    }

    /**
     * Mode 1002 yields its fixed map, any other non-story mode yields null, and story mode or no
     * mode resolves the current level's path.
     */
    public static String getCurrentMapPath(){
        if(activeMode != null && activeMode.modeId != 1001) {
            if(activeMode.modeId == 1002)
                return "maps/survival/Saviour/Saviour.map";
            return null;
        }


        return getMapPath(getCurrentLevel());
    }
}
