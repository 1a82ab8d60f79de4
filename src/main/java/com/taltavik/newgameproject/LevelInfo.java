/*
 * Describes one playable level, built only through create, which fills title, short name, world,
 * id, type and difficulty from a fixed table keyed by level number and then asks LevelManager for
 * the map path and the unlock state. The story JSON is parsed once into a static cache shared by
 * all instances and kept until clearStoryCache drops it. Because create reads
 * LevelManager.isUnlocked and getMapPath, the manager's last unlocked level and active mode should
 * be set before levels are built.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class LevelInfo {
    /**
     * Holds only the "story" child of the parsed file; null means not yet loaded or cleared, and
     * the next constructor call reloads it.
     */
    private static JsonValue storyJson;
    /**
     * Table key rather than a world-local index: boss stages take their own numbers, so mission
     * 1-4 is number 5.
     */
    private int levelNumber; //1 ,2
    private LevelType type; // normal or mercenary
    private String title;
    private String shortName;
    private String mapPath;
    private String chapter;
    private String world;
    /**
     * Set by create as the inverse of LevelManager.isUnlocked, e.g. with last unlocked level 6,
     * numbers up to 6 are open and 7 is locked.
     */
    private boolean locked;
    private String levelId;
    /**
     * Set from the stored completion string by LevelManager.applyCompletedFlags.
     */
    private boolean selected;
    public static void clearStoryCache() {
        storyJson = null;
    }
    /**
     * Stays 1 for a number with no case in applyLevelData; the listed levels set values from 0 to
     * 4.
     */
    private int difficulty = 1;

    /**
     * Private so callers go through create, which runs the table lookup and lock check after
     * construction.
     */
    private LevelInfo(int levelNumber){
        this.levelNumber = levelNumber;
        loadStory();
    }


    /**
     * Only the first construction after start, or after clearStoryCache, touches the file; the
     * parsed root is then replaced by its "story" child. Gdx.files must be available when the
     * first level is built.
     */
    static private void loadStory(){
        if(storyJson == null) {
            storyJson = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelInfo.json"));
            storyJson = storyJson.get("story");
        }
    }

    /**
     * Builds a level in three steps: construction with story load, table lookup ending in the map
     * path, then the lock state from the manager's last unlocked number.
     */
    public static LevelInfo create(int levelNumber){
        LevelInfo levelInfo = new LevelInfo(levelNumber);
        applyLevelData(levelInfo);
        levelInfo.locked = !LevelManager.isUnlocked(levelInfo.levelNumber);
        return levelInfo;
    }


    /**
     * Fills display and id fields for the given number; a number with no case keeps null strings,
     * a null type and difficulty 1.
     */
    private static void applyLevelData(LevelInfo levelInfo){
        switch(levelInfo.getLevelNumber()){
            // World 1 runs from number 1 to 7: five missions plus bosses at 4 and 7, each in its
            // own slot.
            case 1://1 - 1
                levelInfo.title = "Mission 1-1";
                levelInfo.shortName = "1 - 1";
                levelInfo.chapter = "1";
                levelInfo.world = "1";
                // Normal missions use the in-world index as levelId, which getMapPath turns into a
                // LevelN name; number 1 resolves to maps/World1/Level1/Level1.map when no
                // non-story mode is active.
                levelInfo.levelId = "1";
                levelInfo.type = LevelType.NORMAL;
                // Difficulty ramps from 1 in early world 1 to 4 in world 4, with 0 only for the
                // test level.
                levelInfo.difficulty = 1;
                break;
            case 2://1 - 2
                levelInfo.title = "Mission 1-2";
                levelInfo.shortName = "1 - 2";
                levelInfo.chapter = "1";
                levelInfo.world = "1";
                levelInfo.levelId = "2";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 1;

                break;
            case 3://1 - 3
                levelInfo.title = "Mission 1-3";
                levelInfo.shortName = "1 - 3";
                levelInfo.chapter = "1";
                levelInfo.world = "1";
                levelInfo.levelId = "3";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 2;
                break;
            case 4://1 - 3 boss
                levelInfo.title = "Boss Mission 1-3";
                // Boss short names replace the "w - n" form, so toString gives "1-Monkey Boss"
                // here.
                levelInfo.shortName = "Monkey Boss";
                levelInfo.chapter = "1";
                levelInfo.world = "1";
                // Boss entries use a name as levelId; since 4 is listed in
                // LevelManager.isBossLevel, the path becomes
                // maps/World1/whiteMonkeyBoss/whiteMonkeyBoss.map.
                levelInfo.levelId = "whiteMonkeyBoss";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 2;
                break;
            // Regular numbering resumes after a boss slot: levelId "4" is the fourth mission of
            // world 1, though the table number is 5.
            case 5://1 - 4
                levelInfo.title = "Mission 1-4";
                levelInfo.shortName = "1 - 4";
                levelInfo.chapter = "1";
                levelInfo.world = "1";
                levelInfo.levelId = "4";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 2;
                break;
            case 6://1 - 5
                levelInfo.title = "Mission 1-5";
                levelInfo.shortName = "1 - 5";
                levelInfo.chapter = "1";
                levelInfo.world = "1";
                levelInfo.levelId = "5";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 2;

                break;
            case 7://1 - 5 boss
                levelInfo.title = "Boss Mission 1-5";
                levelInfo.shortName = "Gorilla Boss";
                levelInfo.chapter = "1";
                levelInfo.world = "1";
                levelInfo.levelId = "gorillaBoss";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 2;

                break;
            // World 2 starts at number 8 and reuses levelIds "1" to "5", so a levelId is unique
            // only together with its world, which is why LevelManager.selectLevel matches on both.
            case 8://2 - 1
                levelInfo.title = "Mission 2-1";
                levelInfo.shortName = "2 - 1";
                // Chapter stays "1" in every listed case, including worlds 2 to 4; only world
                // changes.
                levelInfo.chapter = "1";
                levelInfo.world = "2";
                levelInfo.levelId = "1";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 1;
                break;
            case 9://2 - 2
                levelInfo.title = "Mission 2-2";
                levelInfo.shortName = "2 - 2";
                levelInfo.chapter = "1";
                levelInfo.world = "2";
                levelInfo.levelId = "2";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 2;
                break;
            case 10://2 - 3
                levelInfo.title = "Mission 2-3";
                levelInfo.shortName = "2 - 3";
                levelInfo.chapter = "1";
                levelInfo.world = "2";
                levelInfo.levelId = "3";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 2;
                break;
            case 11://2 - 3 boss
                levelInfo.title = "Boss Mission 2-3";
                levelInfo.shortName = "Scorpio Boss";
                levelInfo.chapter = "1";
                levelInfo.world = "2";
                // The id spelling differs from the short name; the id, not the display name, forms
                // the folder and file name.
                levelInfo.levelId = "scorpionBoss";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 2;
                break;
            case 12://2 - 4
                levelInfo.title = "Mission 2-4";
                levelInfo.shortName = "2 - 4";
                levelInfo.chapter = "1";
                levelInfo.world = "2";
                levelInfo.levelId = "4";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 2;
                break;
            case 13://2 - 5
                levelInfo.title = "Mission 2-5";
                levelInfo.shortName = "2 - 5";
                levelInfo.chapter = "1";
                levelInfo.world = "2";
                levelInfo.levelId = "5";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 2;
                break;
            case 14://2 - 5 boss
                levelInfo.title = "Boss Mission 2-5";
                levelInfo.shortName = "Mummy Boss";
                levelInfo.chapter = "1";
                levelInfo.world = "2";
                levelInfo.levelId = "mummyBoss";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 2;
                break;
            // World 3 spans numbers 15 to 21 with bosses at 19 and 21; its first boss follows
            // mission 3-4, whereas worlds 1 and 2 place it after mission 3.
            case 15://3 - 1
                levelInfo.title = "Mission 3-1";
                levelInfo.shortName = "3 - 1";
                levelInfo.chapter = "1";
                levelInfo.world = "3";
                levelInfo.levelId = "1";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 2;
                break;
            case 16://3 - 2
                levelInfo.title = "Mission 3-2";
                levelInfo.shortName = "3 - 2";
                levelInfo.chapter = "1";
                levelInfo.world = "3";
                levelInfo.levelId = "2";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 3;
                break;
            case 17://3 - 3
                levelInfo.title = "Mission 3-3";
                levelInfo.shortName = "3 - 3";
                levelInfo.chapter = "1";
                levelInfo.world = "3";
                levelInfo.levelId = "3";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 3;
                break;
            case 18://3 - 4
                levelInfo.title = "Mission 3-4";
                levelInfo.shortName = "3 - 4";
                levelInfo.chapter = "1";
                levelInfo.world = "3";
                levelInfo.levelId = "4";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 3;
                break;
            case 19://3 - 4 boss
                levelInfo.title = "Boss Mission 3-4";
                levelInfo.shortName = "Anglerfish Boss";
                levelInfo.chapter = "1";
                levelInfo.world = "3";
                levelInfo.levelId = "anglerFishBoss";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 3;
                break;
            case 20://3 - 5
                levelInfo.title = "Mission 3-5";
                levelInfo.shortName = "3 - 5";
                levelInfo.chapter = "1";
                levelInfo.world = "3";
                levelInfo.levelId = "5";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 3;
                break;
            case 21://3 - 5 boss
                levelInfo.title = "Boss Mission 3-5";
                levelInfo.shortName = "Crab Boss";
                levelInfo.chapter = "1";
                levelInfo.world = "3";
                levelInfo.levelId = "crabBoss";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 3;
                break;
            // World 4 spans numbers 22 to 29 and has three boss slots: 25, 28 and the chase stage
            // 29.
            case 22://4 - 1
                levelInfo.title = "Mission 4-1";
                levelInfo.shortName = "4 - 1";
                levelInfo.chapter = "1";
                levelInfo.world = "4";
                levelInfo.levelId = "1";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 3;
                break;
            case 23://4 - 2
                levelInfo.title = "Mission 4-2";
                levelInfo.shortName = "4 - 2";
                levelInfo.chapter = "1";
                levelInfo.world = "4";
                levelInfo.levelId = "2";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 4;
                break;
            case 24://4 - 3
                levelInfo.title = "Mission 4-3";
                levelInfo.shortName = "4 - 3";
                levelInfo.chapter = "1";
                levelInfo.world = "4";
                levelInfo.levelId = "3";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 4;
                break;
            case 25://4 - 3 boss
                levelInfo.title = "Boss Mission 4-3";
                levelInfo.shortName = "Eagle Boss";
                levelInfo.chapter = "1";
                levelInfo.world = "4";
                levelInfo.levelId = "giantEagleBoss";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 4;
                break;
            case 26://4 - 4
                levelInfo.title = "Mission 4-4";
                levelInfo.shortName = "4 - 4";
                levelInfo.chapter = "1";
                levelInfo.world = "4";
                levelInfo.levelId = "4";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 4;
                break;
            case 27://4 - 5
                levelInfo.title = "Mission 4-5";
                levelInfo.shortName = "4 - 5";
                levelInfo.chapter = "1";
                levelInfo.world = "4";
                levelInfo.levelId = "5";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 4;
                break;
            case 28://4 - 5 boss
                levelInfo.title = "Boss Mission 4-5";
                levelInfo.shortName = "Rhino Boss";
                levelInfo.chapter = "1";
                levelInfo.world = "4";
                levelInfo.levelId = "rhinoBoss";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 4;
                break;
            case 29://4 - 5 boss chase
                levelInfo.title = "Boss Chase Mission 4-5";
                levelInfo.shortName = "Rhino Chase";
                levelInfo.chapter = "1";
                levelInfo.world = "4";
                // The chase stage is listed in isBossLevel too, so it gets its own folder and file
                // named rhinoBossChase.
                levelInfo.levelId = "rhinoBossChase";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 4;
                break;
            // The test entry sits outside the 1 to 29 range; its levelId contains "test" in lower
            // case, so getMapPath takes the test-map branch, and its title contains "Test", so
            // getFolderPath picks the test folder.
            case 100://Test
                levelInfo.title = "Test";
                levelInfo.shortName = "TEST";
                levelInfo.chapter = "1";
                // World here is a label rather than a digit, so a world-and-id lookup must pass it
                // exactly.
                levelInfo.world = "Chapter - 1";
                levelInfo.levelId = "0Test";
                levelInfo.type = LevelType.NORMAL;
                levelInfo.difficulty = 0;
                break;
        }
        // Runs after the switch so the path sees the final world, id and name; with a non-story
        // mode active, the manager returns that mode's path instead of one built from these
        // fields.
        levelInfo.mapPath = LevelManager.getMapPath(levelInfo);

    }



    /**
     * Every case shown assigns NORMAL; MERCENARY is never set in this class.
     */
    public enum LevelType {
        NORMAL,
        MERCENARY
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public int getLevelNumber(){
        return levelNumber;
    }
    public String getName() {
        return title;
    }
    public String getShortName() {
        return shortName;
    }
    public String getWorld() {return world;
    }
    public String getLevelId() {return levelId;}

    @Override
    public String toString() {
        // Joins chapter and short name, e.g. number 8 gives "1-2 - 1" and number 4 gives "1-Monkey
        // Boss".
        return chapter + "-" + getShortName();
    }

}
