/*
 * Holds the public static debug switches, a fixed table of DebugModule tools, and the routing that
 * passes game-loop and input calls to them. getInstance builds that table once and copies
 * GameManager.isDebug into enabled on every call. update, render and renderGUI run only while
 * enabled and topLevelDebug are both true, and the input methods need both as well, except that
 * key 112 toggles topLevelDebug whenever enabled holds. Module loops walk moduleKeys in order and
 * skip inactive modules. setOption maps a menu label to a flag or to switching a module, and the
 * log methods filter by the logFlags bit mask before handing text to DebugLogger.
 */
package com.taltavik.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.camera.CameraManager;
import com.taltavik.camera.CameraNode;
import com.taltavik.core.Bitmap;
import com.taltavik.core.GameStorage;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.credits.GameScreen;
import com.taltavik.newgameproject.screens.DebugMenu;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DebugManager {
    private static DebugManager instance;
    /**
     * Null until the first getInstance. enabled is set only there, after registration, so the
     * loops it guards never run before that call.
     */
    private static Object[] moduleKeys;

    /**
     * Holds GameManager.isDebug as read by the latest getInstance call.
     */
    private static boolean enabled;

    public static boolean topLevelDebug = false;
    public static boolean enableMount = false;
    public static boolean enableJumpTrail = false;
    public static boolean enableKeyLogger = false;
    public static boolean enableProtector = false;
    /**
     * Switched only through setOption's Record Player Position key, whose off branch writes the
     * CSV.
     */
    public static boolean recordPlayerPosition = false;
    public static boolean decorationTransparent = false;
    public static boolean infiniteHp=false;
    public static boolean infiniteLives=false;
    public static boolean infiniteAmmo=false;
    public static boolean entityNames=false;
    /**
     * Bit mask of the log levels to print; the default 0 prints nothing.
     */
    public static short logFlags=(short)0;
    public static boolean mountToggle=false;
    public static boolean stateMachineSimulation=false;
    public static boolean freeRealMoneyIap=false;
    public static boolean infiniteJumps = false;
    public static boolean soundEvents = false;
    public static boolean textureFillWarnings = false;
    public static boolean spawnPoints = false;
    public static boolean highDamage = false;
    public static boolean keyboardEnabled = false;

    /**
     * These labels are the keys that setOption matches and, where a module exists, the keys of
     * debugModules. setOption also accepts keys not listed here, such as Record Player Position.
     */
    public static final String[] debugMenuItems =
            {
                    "Free Scroller",
                    "Gestures", "Logger", "Relation Viewer (P)", "Ruler", "Display All Attributes", "Display Performance Attributes", "Display Gameplay Attributes",
                    "Screen Recorder", "Collisions And Paths (C)", "Show Grid (G)", "Speed Controller",
                    "Top Level Debug (9)", "Decoration Transparent", "Infinite HP", "Infinite Lives", "Bitmap debug", "Entity names", "Infinite Jumps", "FPS", "Infinite Ammo","Sound Events","Spawn Points","High Damage","Keyboard", "Enable Mount", "Enable Jump Trail", "Enable Area Lights", "Entity Selector", "Free Real Money IAP"
            };
    public static boolean showGrid = false;
    /** GameEntity.drawPositionDebug marks each entity's position while it is on. */
    public static boolean showPositions = false;
    public static boolean collisionsAndPaths = false;

    /**
     * Grown by update while recording; written to CSV and cleared when setOption switches
     * recording off.
     */
    public static ObjectList<Vector32> playerPositions = new ObjectList<Vector32>();
    public static boolean placeholderFlag=false;
    private static MapWrapper<String, DebugModule> debugModules = new MapWrapper<String, DebugModule>();
    /**
     * Names of the tracked keys currently held: onKeyDown adds a name on press and onKeyUp removes
     * it on release.
     */
    ObjectList<String> keyEvents = new ObjectList<String>();
    private DebugManager() {
    }

    public static DebugManager getInstance() {
        if (instance == null) {
            instance = new DebugManager();
            // The first call replaces the map and registers the modules; later calls go straight
            // to refreshing enabled.
            debugModules = new MapWrapper();
            registerModules();
        }
        // On while the latest key or motion event came from a D-pad (AndroidLauncher sets isDebug).
        enabled = GameManager.isDebug;
        return instance;
    }

    /**
     * Module options are keyed by their debugMenuItems label; the stats panel and the menu itself
     * have none and stay on. moduleKeys sets the loop order, so the menu paints last, on top.
     */
    private static void registerModules() {
        // Every name here needs a matching put below, since the loops read active on whatever get
        // returns.
        moduleKeys = new Object[]{"Stats", "Free Scroller", "Logger", "Ruler", "Screen Recorder", "Debug Menu"};
        debugModules.put("Stats", new DebugStats());
        debugModules.put("Free Scroller", new TouchArrowPad());
        // Logger, Ruler and Screen Recorder are shared singletons, so render reaches the Ruler
        // module through EntityInspector.getInstance.
        debugModules.put("Logger", DebugLogger.getInstance());
        debugModules.put("Ruler", EntityInspector.getInstance());
        debugModules.put("Screen Recorder", ScreenRecorder.getInstance());
        debugModules.put("Debug Menu", new DebugMenu());
        // Stats and Debug Menu are enabled here, the menu after its onStart; the other modules
        // wait for setOption to enable them.
        debugModules.get("Debug Menu").onStart();
        debugModules.get("Stats").enable("");
        debugModules.get("Debug Menu").enable("");
    }

    /**
     * The parameter hides the static enabled field, so only topLevelDebug changes.
     */
    public static void setTopLevelDebug(boolean enabled) {
        DebugManager.topLevelDebug = enabled;
    }


    public static void toggleShowGrid() {
        showGrid = !showGrid;
    }

    public static void toggleCollisionsAndPaths() {
        collisionsAndPaths = !collisionsAndPaths;
    }

    public static void setCollisionsAndPaths(boolean b) {
        collisionsAndPaths = b;
    }


    // Game loop functions


    public static void update() {
        if(enabled&&topLevelDebug){
            for (int i = 0; i < moduleKeys.length; i++) {
                // The key is turned into a String with "" + because moduleKeys is an Object array.
                DebugModule debugModule = debugModules.get("" + moduleKeys[i]);

                if (debugModule.active) {
                    debugModule.updateLogic();
                }
            }
            // Adds one position per update while recording and pauses while the debug menu is
            // open, so the CSV gets one row per recorded frame.
            if (recordPlayerPosition && GameScreen.activeLevel != null && !DebugMenu.isOpen) {
                playerPositions.add(new Vector32(GameScreen.activeLevel.position));
            }
        }
    }

    public static void render(PolygonSpriteBatch polygonSpriteBatch) {
        if(enabled&&topLevelDebug){
            for (int i = 0; i < moduleKeys.length; i++) {
                DebugModule debugModule = debugModules.get("" + moduleKeys[i]);

                if (debugModule.active) {
                    debugModule.paint(polygonSpriteBatch, 1);
                }
            }
            if (topLevelDebug && MapManager.getInstance()!=null) {
                // Camera bounds are drawn after the module loop, over the modules' paint output.
                CameraManager.renderDebugBounds(polygonSpriteBatch, MapManager.getInstance().cameraPosition);
            }
            // The protector image is hidden while the Ruler module is active. Otherwise it is
            // drawn at half scale, turned -90 degrees, and set in from the far corner of the view
            // by half its size.
            if (enableProtector && !EntityInspector.getInstance().active) {
                Bitmap.drawBitmapScaled(polygonSpriteBatch, Bitmap.protector, GameManager.getViewWidth() - Bitmap.protector.getWidth() / 2, GameManager.getViewHeight() - Bitmap.protector.getHeight() / 2, Bitmap.protector.getWidth() / 2, Bitmap.protector.getHeight() / 2, -90, .5f, .5f);
            }
        }
    }

    /** The modules' GUI pass (stats panel, log panel, ruler, recorder), over the canvas's GUI. */
    public static void renderGUI(PolygonSpriteBatch polygonSpriteBatch) {
        if(enabled&&topLevelDebug){
            for (int i = 0; i < moduleKeys.length; i++) {
                DebugModule debugModule = debugModules.get("" + moduleKeys[i]);

                if (debugModule.active) {
                    debugModule.paintGUI(polygonSpriteBatch);
                }
            }
        }
    }

    /**
     * Enables the named module with the given argument. Unknown names, and calls made while
     * enabled is false, do nothing; topLevelDebug is not required.
     */
    public static void setModuleArgument(String name, String argument) {
        if(enabled) {
            DebugModule module = debugModules.get(name);
            if (module != null) {
                module.enable(argument);
            }

        }
    }

    /**
     * Disables the named module. As in setModuleArgument, a label with no registered module
     * (Gestures, Relation Viewer, Speed Controller, Entity Selector) is ignored.
     */
    public static void setModuleValue(String name, String value) {
        if(enabled) {
            DebugModule module = debugModules.get(name);
            if (module != null) {
                module.disable(value);
            }
        }
    }

    /**
     * Uses level 1, so it prints only while bit 1 of logFlags is set.
     */
    public static void logInfo(String message) {
            logWithLevel(message,(short) 1);
    }


    public static void logWithColor(String message, short debugLevel, String foreGround,String backGround) {
        // Any shared bit lets a level through: logFlags 5 passes levels 1 and 4 but not 2.
        if(((logFlags&debugLevel)!=0)){
            DebugLogger.getInstance().log(levelPrefix(debugLevel)+message,foreGround,backGround);
        }
    }

    private static String levelPrefix(short level) {
        // Single-bit levels map to tags; any other value gives null.
        return switch (level) {
            case 1 -> "[INFO] ";
            case 2 -> "[WARNING] ";
            case 4 -> "[ERROR] ";
            case 8 -> "[CAMERA] ";
            case 64 -> "[ENGINE] ";
            case 32 -> "[SOUND] ";
            case 128 -> "[AD_MANAGER] ";
            case 16 -> "[FILE SIZE WARNING] ";
            default -> null;
        };
    }


    public static void logWithLevel(Object message, short level) {
        // Concatenation turns any object into text, and a null message into "null"; no colors are
        // added.
        logWithColor(message+"",level,"","");
    }

    public static void logException(String tag, Exception e) {
        // Every line is level 4 with an ANSI green foreground, and the banners add a red
        // background. Each stack frame is its own log line, so a long trace can take much of the
        // logger's 500-line panel.
        logWithColor("=========================Exception==============================",(short) 4,"\u001B" + "[32m","\u001b[41m");
        logWithColor("TAG:\t"+tag,(short) 4,"\u001B" + "[32m","\u001b[0m");
        logWithColor("EXCEPTION:\t"+e,(short) 4,"\u001B" + "[32m","\u001b[0m");
        logWithColor("STACK_TRACE:\t",(short) 4,"\u001B" + "[32m","\u001b[0m");
        StackTraceElement[] stackTrace =     e.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            logWithColor(stackTrace[i]+"",(short) 4,"\u001B" + "[32m","\u001b[0m");
        }
        logWithColor("====================================================================",(short) 4,"\u001b[32m","\u001b[41m");

    }


    // persistent storage functions

    public static void setDebugPref(String key, boolean value) {
        // Stored as "debug_" plus the key, with the value as the text "true" or "false".
        GameStorage.save("debug_" + key, value + "");
    }

    public static void setOption(String key, boolean on) {

        // An exact label match picks one branch, and an unknown key does nothing. Module labels
        // call setModuleValue when off and setModuleArgument when on, so they need enabled; plain
        // flags are set even while debug is off.
        if (key.equals("Collisions And Paths (C)")) {
            DebugManager.setCollisionsAndPaths(on);
        } else if (key.equals("Free Real Money IAP")) {
            DebugManager.freeRealMoneyIap = on;
        } else if (key.equals("Show Grid (G)")) {
            DebugManager.showGrid = on;
        } else if (key.equals("Relation Viewer (P)")) {
            if(!on)
                DebugManager.setModuleValue("Relation Viewer (P)","");
            else
                DebugManager.setModuleArgument("Relation Viewer (P)","");

        } else if (key.equals("Free Scroller")) {
            if(!on)
                DebugManager.setModuleValue("Free Scroller","");
            else
                DebugManager.setModuleArgument("Free Scroller","");

        } else if (key.equals("Logger")) {
            if(!on)
                DebugManager.setModuleValue("Logger","");
            else
                DebugManager.setModuleArgument("Logger","");

        } else if (key.equals("Entity Selector")) {
            if(!on)
                DebugManager.setModuleValue("Entity Selector","");
            else
                DebugManager.setModuleArgument("Entity Selector","");
        } else if (key.equals("Gestures")) {
            if(!on)
                DebugManager.setModuleValue("Gestures","");
            else
                DebugManager.setModuleArgument("Gestures","");
        } else if (key.equals("Ruler")) {
            if(!on)
                DebugManager.setModuleValue("Ruler","");
            else
                DebugManager.setModuleArgument("Ruler","");

        } else if (key.equals("Screen Recorder")) {
            if(!on)
                DebugManager.setModuleValue("Screen Recorder","");
            else
                DebugManager.setModuleArgument("Screen Recorder","");

        } else if (key.equals("Speed Controller")) {
            if(!on)
                DebugManager.setModuleValue("Speed Controller","");
            else
                DebugManager.setModuleArgument("Speed Controller","");

        } else if (key.equals("Display Performance Attributes")) {
            // These three options switch static fields on DebugStats, the panel registered as
            // Stats.
            DebugStats.showStats = on;
        } else if (key.equals("Display Gameplay Attributes")) {
            DebugStats.showWatch = on;
        } else if (key.equals("Top Level Debug (9)")) {
            DebugManager.setTopLevelDebug(on);
        } else if (key.equals("Decoration Transparent")) {
            DebugManager.decorationTransparent = on;
        } else if (key.equals("Infinite HP")) {
            DebugManager.infiniteHp = on;
        } else if (key.equals("Infinite Lives")) {
            DebugManager.infiniteLives = on;
        } else if (key.equals("Infinite Ammo")) {
            DebugManager.infiniteAmmo = on;
        } else if (key.equals("Bitmap debug")) {
            // This is the same switch that key 173 flips in onKeyDown.
            Bitmap.setDebugDraw(on);
        } else if (key.equals("Entity names")) {
            DebugManager.entityNames = on;
        } else if (key.equals("FPS")) {
            DebugStats.showFps = on;
        } else if (key.equals("Infinite Jumps")) {
            DebugManager.infiniteJumps = on;
        }else if (key.equals("Sound Events")) {
            DebugManager.soundEvents = on;
        }else if (key.equals("Spawn Points")) {
            DebugManager.spawnPoints = on;
        }else if (key.equals("High Damage")) {
            DebugManager.highDamage = on;
        }else if (key.equals("Keyboard")) {
            DebugManager.keyboardEnabled = on;
            // The on-screen keyboard is shown or hidden to match.
            Gdx.input.setOnscreenKeyboardVisible(on);
        }else if (key.equals("Enable Mount")) {
            DebugManager.enableMount = on;
        } else if (key.equals("Enable Jump Trail")) {
            DebugManager.enableJumpTrail= on;
        } else if (key.equals("Enable Key Logger")) {
            DebugManager.enableKeyLogger = on;
        } else if (key.equals("Enable Area Lights")) {
            GameScreen.levelRunning = on;
        } else if (key.equals("Enable Protector")) {
            DebugManager.enableProtector = on;
        } else if (key.equals("State Machine Simulation")) {
            DebugManager.stateMachineSimulation= on;
        } else if (key.equals("Texture fill warnings")) {
            DebugManager.textureFillWarnings = on;
        } else if (key.equals("Record Player Position")) {
            recordPlayerPosition = on;
            // dump the recorded positions to a CSV file once recording stops
            if (!recordPlayerPosition && playerPositions.size() > 0) {
                Calendar cal = Calendar.getInstance();
                // The file is named with 12-hour time, an AM/PM marker and the day and month,
                // joined with dashes.
                SimpleDateFormat sdf = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
                // The path is absolute and fixed; only the timestamp in the name varies.
                FileHandle fh = Gdx.files.absolute("C:/Users/DevUser/Desktop/debug/playerPosition_" + sdf.format(cal.getTime()) + ".csv");
                String buffer = "Event,Params\n";
                for (int i = 0; i < playerPositions.size(); i++) {
                    Vector32 v = playerPositions.get(i);
                    // Each row is an empty Event field and a Params field like "{:(x, y)}", quoted
                    // so the comma inside stays in one CSV field.
                    buffer += "\"\",\"{:(" + v.x + ", " + v.y + ")}\"\n";
                }
                // false means the text replaces any existing content instead of being appended.
                fh.writeString(buffer, false);
                // Cleared after writing, so the next recording holds only its own positions.
                playerPositions.clear();
            }
        }

    }

    public static float toScreenX(float x) {
        // Adds x divided by the viewport scale to a camera edge value; with scale 2 and an edge of
        // 100, x = 50 maps to 125.
        float left = CameraManager.getTop();
            return left + (1f * x / GameManager.viewport.scale);
    }

    public static float toScreenY(float y) {
        // Same calculation for y: with scale 0.5 and an edge of 10, y = 20 maps to 50.
        float top = CameraManager.getLeft();
            return top + (1f * y / GameManager.viewport.scale);
    }

    public void onKeyDown(int keycode) {
        if(enabled) {
            // 112 toggles topLevelDebug before the check below, so the press that turns it on also
            // reaches the camera and every active module in this same call.
            if (keycode == 112) {
                setTopLevelDebug(!DebugManager.topLevelDebug);
            }
            if (topLevelDebug) {
                switch (keycode) {
                    case 172:
                        // Acts only when the current canvas id is 500.
                        if (GameManager.currentCanvas.canvasId == 500){
                            GameScreen.resetToMenu();
                        }
                        break;
                    case 165:
                        // Ignored while the Relation Viewer module is not registered.
                        DebugModule relationViewer = debugModules.get("Relation Viewer (P)");
                        if (relationViewer != null) {
                            relationViewer.toggle("");
                        }
                        break;
                    case 161:
                        // Key 161 flips mountToggle, which is separate from the Enable Mount
                        // option.
                        DebugManager.mountToggle=(!DebugManager.mountToggle);
                        break;
                    case 152:
                        // Keys 152 and 156 flip the same flags as the Collisions And Paths (C) and
                        // Show Grid (G) options.
                        DebugManager.toggleCollisionsAndPaths();
                        break;
                    case 156:
                        DebugManager.toggleShowGrid();
                        break;
                    case 170:
                        GameScreen.showMainMenu();
                        break;
                    case 173:
                        Bitmap.setDebugDraw(!Bitmap.debugOutline);
                        break;
                    case 169: // flip the focused camera node on x
                    {
                        CameraNode node = CameraManager.getFocusNode();
                        // The lock state and the stored settings are negated together, so 1
                        // becomes -1 and 0 stays 0; a value of -128 stays -128 after the byte
                        // cast.
                        node.lockState.lockScrollX = (byte) -node.lockState.lockScrollX;
                        node.settings.lockScrollX = (byte) -node.settings.lockScrollX;
                        break;
                    }

                    case 174: // flip the focused camera node on y
                    {
                        CameraNode node = CameraManager.getFocusNode();
                        node.lockState.lockScrollY = (byte) -node.lockState.lockScrollY;
                        node.settings.lockScrollY = (byte) -node.settings.lockScrollY;
                        break;
                    }

                    case 114:
                        // The arrow, A, S, D and space keys are kept in keyEvents while held;
                        // onKeyUp removes the same names.
                        keyEvents.add("UP");
                        break;

                    case 115:
                        keyEvents.add("DOWN");
                        break;

                    case 116:
                        keyEvents.add("LEFT");
                        break;

                    case 117:
                        keyEvents.add("RIGHT");
                        break;

                    case 153:
                        keyEvents.add("D");
                        break;

                    case 168:
                        keyEvents.add("S");
                        break;

                    case 150:
                        keyEvents.add("A");
                        break;

                    case 176:
                        keyEvents.add("SPACEBAR");
                        break;


                }

                // All keys, including those handled above, then go to the camera and to each
                // active module.
                CameraManager.onKeyPressed(keycode);

                for (int i = 0; i < moduleKeys.length; i++) {
                    DebugModule module = debugModules.get("" + moduleKeys[i]);
                    if (module.active) {
                        module.keyPressed(keycode);
                    }
                }
            }
        }
    }

    public void onKeyUp(int keycode) {
        if(enabled) {

            if (topLevelDebug) {

                // Releases reach the camera and the modules before keyEvents is updated, and there
                // is no 112 toggle on release.
                CameraManager.onKeyReleased(keycode);

                for (int i = 0; i < moduleKeys.length; i++) {
                    DebugModule module = debugModules.get("" + moduleKeys[i]);

                    if (module.active) {
                        module.keyReleased(keycode);
                    }
                }
                switch (keycode) {
                    case 114:
                        keyEvents.remove("UP");
                        break;
                    case 115:
                        keyEvents.remove("DOWN");
                        break;
                    case 116:
                        keyEvents.remove("LEFT");
                        break;
                    case 117:
                        keyEvents.remove("RIGHT");
                        break;
                    case 150:
                        keyEvents.remove("A");
                        break;
                    case 153:
                        keyEvents.remove("D");
                        break;
                    case 168:
                        keyEvents.remove("S");
                        break;
                    case 176:
                        keyEvents.remove("SPACEBAR");
                        break;


                }
            }
        }
    }

    public void onTouchDown(int pointer, int x, int y) {
        if(enabled) {
            if (topLevelDebug) {
                // Touches go to each active module in moduleKeys order. Each module checks the
                // coordinates itself, as DebugLogger does with its scroll zones.
                for (int i = 0; i < moduleKeys.length; i++) {
                    DebugModule module = debugModules.get("" + moduleKeys[i]);
                    if (module.active) {
                        module.pointerPressed(pointer, x, y);

                    }
                }
            }
        }
    }

    public void onTouchUp(int pointer, int x, int y) {
        if(enabled) {
            if (topLevelDebug) {
                for (int i = 0; i < moduleKeys.length; i++) {
                    DebugModule module = debugModules.get("" + moduleKeys[i]);

                    if (module.active) {
                        module.pointerReleased(pointer, x, y);
                    }
                }
            }
        }
    }


    public void onTouchDragged(int pointer, int x, int y) {
        if(enabled) {
            if (topLevelDebug) {
                for (int i = 0; i < moduleKeys.length; i++) {
                    DebugModule module = debugModules.get("" + moduleKeys[i]);

                    if (module.active) {
                        module.pointerDragged(pointer, x, y);
                    }
                }

            }
        }
    }
    public void onTouchMoved(int screenX, int screenY) {
        if(enabled) {
            if (topLevelDebug) {
                for (int i = 0; i < moduleKeys.length; i++) {
                    DebugModule module = debugModules.get("" + moduleKeys[i]);

                    if (module.active) {
                        // Pointer movement reaches the modules as handleSwipe.
                        module.handleSwipe(screenX, screenY);
                    }
                }

            }
        }
    }

    public void onTouchScrolled(int x, int y) {
        if(enabled) {
            if (topLevelDebug) {
                for (int i = 0; i < moduleKeys.length; i++) {
                    DebugModule module = debugModules.get("" + moduleKeys[i]);

                    if (module.active) {
                        // Scroll input is delivered through userSelectionReceived with a null
                        // label array.
                        module.userSelectionReceived(x, y, null);
                    }
                }

            }
        }
    }

    public void onMessage(int messageId, String message) {
        if(enabled) {
            if (topLevelDebug) {
                for (int i = 0; i < moduleKeys.length; i++) {
                    DebugModule module = debugModules.get("" + moduleKeys[i]);

                    if (module.active) {
                        // messageId is passed in the keyCode position of userInputReceived.
                        module.userInputReceived(messageId, message);
                    }
                }

            }
        }
    }

}
