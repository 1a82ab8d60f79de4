/*
 * Turns each named statement block of a parsed cinematic script into an ordered list of BaseAction
 * objects. The lists are stored in a LinkedHashMap keyed by block name, in the order blocks are
 * exited. exitStatementBlock chooses a build method by which command child a statement has.
 * actorinit registers an entity in SceneManager's assets instead of producing an action. Actor,
 * text and focus commands look the name up while the tree is walked, so the init must come first
 * in the script. Builders return null for unknown entities, names or keywords, and that null is
 * still passed to the list's add.
 */
package com.taltavik.cinematic.script;

import com.taltavik.core.ObjectList;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.MapManager;
import com.taltavik.animation.RotatingSpineActor;
import com.taltavik.book.screen.SceneManager;
import com.taltavik.book.action.ActorAction;
import com.taltavik.book.action.BaseAction;
import com.taltavik.book.action.CameraAction;
import com.taltavik.book.action.ControllerAction;
import com.taltavik.book.action.DelayAction;
import com.taltavik.book.action.FadeAction;
import com.taltavik.book.action.MusicAction;
import com.taltavik.book.action.ParallelAction;
import com.taltavik.book.action.TextAction;
import com.taltavik.book.action.TextCommand;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.newgameproject.SoundManager;
import com.raldabex.parser.ScriptBaseListener;
import com.raldabex.parser.ScriptParser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.antlr.v4.runtime.tree.TerminalNode;

public class CinematicScriptListener extends ScriptBaseListener{
    /**
     * Maps a block name to its actions. A second block with the same name replaces the first.
     */
    private Map<String, ObjectList<BaseAction>> commandBlocks;
    boolean disposing=false;
    public CinematicScriptListener()
    {
        commandBlocks=new LinkedHashMap<String, ObjectList<BaseAction>>();
    }

    public void dispose()
    {
        if(disposing)
            return;
        disposing=true;
        if(commandBlocks!=null)
            commandBlocks.clear();
        commandBlocks=null;
        disposing=false;
    }
    /**
     * Returns the live map, so callers see later blocks and the clear done by dispose. After
     * dispose it returns null.
     */
    public Map<String, ObjectList<BaseAction>> getCommandBlocks(){
        return commandBlocks;
    }

    @Override
    public void exitStatementBlock(ScriptParser.StatementBlockContext ctx){
        ObjectList<BaseAction> c = new ObjectList<>();
        // A block with no statements stores nothing under its name, so looking that name up finds
        // no entry.
        if(!ctx.statement().isEmpty()){
            for(int i=0;i<ctx.statement().size();i++){
                /*
                call buildXXX for a command type
                Expected result is to fill object list
                with each command block
                 */
                if(ctx.statement(i).cinematiccommand()!=null)
                {
                    c.add(buildCinematic(ctx.statement(i).cinematiccommand()));
                }else if(ctx.statement(i).pausecommand()!=null){
                    c.add(buildPause(ctx.statement(i).pausecommand()));
                }else if(ctx.statement(i).audiocommand()!=null){
                    c.add(buildAudio(ctx.statement(i).audiocommand()));
                }
                else if(ctx.statement(i).scenecommand()!=null){
                    c.add(buildScene(ctx.statement(i).scenecommand()));
                }
                else if(ctx.statement(i).multiplecommands()!=null){
                    c.add(buildMultiple(ctx.statement(i).multiplecommands()));
                }
                else if(ctx.statement(i).actorinit()!=null){
                    // Adds no action to the list, only registers the actor for later statements.
                    initActor(ctx.statement(i).actorinit());
                }
                else if(ctx.statement(i).cameracommand()!=null){
                    c.add(buildCamera(ctx.statement(i).cameracommand()));
                }
                else if(ctx.statement(i).actorcommand()!=null){
                    c.add(buildActor(ctx.statement(i).actorcommand()));
                }
                else if(ctx.statement(i).textcommand()!=null){
                    c.add(buildText(ctx.statement(i).textcommand()));
                }
                else if(ctx.statement(i).choicecommand()!=null){
                    c.add(buildChoice(ctx.statement(i).choicecommand()));
                }
            }
            // Removes one leading and one trailing double quote. For example, the text "\"intro\""
            // becomes intro.
            String blockName=ctx.name().getText().replaceAll("^\"|\"$", "");
            commandBlocks.put(blockName, c);

        }

    }
    /**
     * Returns null unless the name is a registered entity. That entity must be a Cinematic, or the
     * cast throws.
     */
    private BaseAction buildCinematic(ScriptParser.CinematiccommandContext ctx){
        BaseAction a = null;
        String controllerName =ctx.name().getText().replaceAll("^\"|\"$", "");
        if(MapManager.entities.containsKey(controllerName)){
            Cinematic controller =(Cinematic)MapManager.entities.get(controllerName);
            a=new ControllerAction(12).setController(controller);
        }
        return a;
    }
    private BaseAction buildPause(ScriptParser.PausecommandContext ctx){
        // The duration is passed on unscaled, unlike camera and move durations, which are
        // multiplied by 10.
        float time= Float.parseFloat(ctx.duration().getText());
        return new DelayAction(15,time);
    }
    private BaseAction buildAudio(ScriptParser.AudiocommandContext ctx){
        BaseAction a = null;
        int childCount = 0;
        if(ctx.playsound()!=null){
            String path =ctx.playsound().path().getText().replaceAll("^\"|\"$", "");
            // The sound path is the current book entry's base path, then "sound/", then the
            // unquoted name. For example, "book/" and "hit.ogg" give "book/sound/hit.ogg".
            int trackId = SoundManager.pathToSoundId(BookLibrary.getInstance().getCurrentEntry().getBasePath()+"sound/"+path);
            a=new MusicAction(17).setTrackId(trackId);
        }else if(ctx.musiccommand()!=null){
            // Only the exact texts "play music" and "stop music" are recognised. Anything else
            // maps to -1, which matches no case, so the action stays null.
            String cmd = ctx.musiccommand().getChild(0).getText();
            switch(cmd) {
                case "play music":
                    childCount = 0;
                    break;
                case "stop music":
                    childCount = 1;
                    break;
                default:
                    childCount = -1;
            }
            switch(childCount){
                case 0:
                    String path =ctx.musiccommand().track().getText().replaceAll("^\"|\"$", "");
                    // The repeat value must be integer text, or parseInt throws
                    // NumberFormatException.
                    int repeat = Integer.parseInt(ctx.musiccommand().repeat().getText());
                    a=new MusicAction(10).setTrack(path, repeat);
                    break;
                case 1:
                    a=new MusicAction(11);
                    break;
            }
        }
        return a;
    }
    private void initActor(ScriptParser.ActorinitContext ctx)
    {
        String entityId=ctx.entityId().getText().replaceAll("^\"|\"$", "");
        RotatingSpineActor actor =(RotatingSpineActor)MapManager.entities.get(entityId);
        // The actor name is stored unquoted-as-is. Actor, text and focus commands look it up with
        // the same raw text; focus also tries it quote-stripped.
        String tempActorName=ctx.actorName().getText();
        SceneManager.getInstance().assets.put(tempActorName,actor);
    }
    private BaseAction buildScene(ScriptParser.ScenecommandContext ctx){
        BaseAction a =null;
        // An effect other than fadein, fadeout or black leaves the action null.
        switch (ctx.effect().getText()){
            case "fadein":
                a=new FadeAction(6);
                break;
            case "fadeout":
                a=new FadeAction(7);
                break;
            case "black":
                a=new FadeAction(5);
                break;
        }
        return a;
    }
    /**
     * Children are grouped by kind (audio, then pause, cinematic, scene, camera) whatever their
     * order in the script. Only these five kinds are collected.
     */
    private BaseAction buildMultiple(ScriptParser.MultiplecommandsContext ctx){

        ObjectList<BaseAction> children = new ObjectList<>();
        BaseAction action;
        if(!ctx.audiocommand().isEmpty()){
            for(int i=0;i<ctx.audiocommand().size();i++){
                action=buildAudio(ctx.audiocommand(i));
                children.add(action);
            }
        }
        if(!ctx.pausecommand().isEmpty()){
            for(int i=0;i<ctx.pausecommand().size();i++){
                action=buildPause(ctx.pausecommand(i));
                children.add(action);
            }

        }
        if(!ctx.cinematiccommand().isEmpty()){
            for(int i=0;i<ctx.cinematiccommand().size();i++){
                action=buildCinematic(ctx.cinematiccommand(i));
                children.add(action);
            }

        }
        if(!ctx.scenecommand().isEmpty()){
            for(int i=0;i<ctx.scenecommand().size();i++){
                action=buildScene(ctx.scenecommand(i));
                children.add(action);
            }

        }
        if(!ctx.cameracommand().isEmpty()){
            for(int i=0;i<ctx.cameracommand().size();i++){
                action=buildCamera(ctx.cameracommand(i));
                children.add(action);
            }

        }
        BaseAction a = new ParallelAction(21).setChildren(children);
        return a;
    }
    private BaseAction buildCamera(ScriptParser.CameracommandContext ctx){
        BaseAction action=null;
        if(ctx.panparallax()!=null)
        {
            // The percentage becomes a fraction and the duration is scaled by 10. For example, 50
            // and 1.5 give 0.5 and 15.
            float percentage=Float.parseFloat(((TerminalNode)ctx.panparallax().numbers().get(0) ).getText());
            float duration=Float.parseFloat(((TerminalNode)ctx.panparallax().numbers().get(1) ).getText());
            action = new CameraAction(1).setPanDuration(percentage*0.01f).setMoveDuration(duration*10);
        }
        else if(ctx.pancamera()!=null){
            // X is negated, as in actor move, so a script value of 100 becomes -100. Y is kept as
            // written.
            float x = -Float.parseFloat(((TerminalNode) ctx.pancamera().numbers().get(0)).getText());
            float y = Float.parseFloat(((TerminalNode) ctx.pancamera().numbers().get(1)).getText());
            float duration=Float.parseFloat(((TerminalNode)ctx.pancamera().numbers().get(2) ).getText());
            action = new CameraAction(0).setTarget(x, y).setMoveDuration(duration*10);
        }

        else if(ctx.focus()!=null){
            String imageName =ctx.focus().name().getText();
            // The name is looked up as raw text, like actor commands, then quote-stripped. An
            // unregistered name passes null to setLens.
            RotatingSpineActor actor =SceneManager.getInstance().assets.get(imageName);
            if (actor == null)
                actor = SceneManager.getInstance().assets.get(imageName.replaceAll("^\"|\"$", ""));
            action= new CameraAction(25).setLens(actor);
        }

        return action;
    }
    private BaseAction buildActor(ScriptParser.ActorcommandContext ctx){
        BaseAction action=null;
        // Each actor command needs its name registered by actorinit, using the same raw text
        // including any quotes. If it is not registered, the command yields null.
        if(ctx.flip()!=null){
            if(SceneManager.getInstance().assets.containsKey(ctx.flip().name().getText())){
                RotatingSpineActor actor =SceneManager.getInstance().assets.get(ctx.flip().name().getText());
                // Flip is sent as ActorAction type 4 with the hash of "flip" and index 0, the same
                // form playanimation uses for an animation name.
                action=new ActorAction(4).setActor(actor).setArgs(PlatformService.hashString("flip"), 0);
            }

        }
        else if(ctx.playanimation()!=null){

            if(SceneManager.getInstance().assets.containsKey(ctx.playanimation().name().getText())){
                RotatingSpineActor actor =SceneManager.getInstance().assets.get(ctx.playanimation().name().getText());
                String animation =ctx.playanimation().animation().getText();
                animation=animation.replaceAll("^\"|\"$", "");
                int index= Integer.parseInt(ctx.playanimation().index().getText());
                action=new ActorAction(4).setActor(actor).setArgs(PlatformService.hashString(animation), index);
            }
        }

        else if(ctx.move()!=null){
            if(SceneManager.getInstance().assets.containsKey(ctx.move().name().getText())){
                RotatingSpineActor actor =SceneManager.getInstance().assets.get(ctx.move().name().getText());
                // X is negated to match camera panning. The duration times 10 is passed as the
                // speed.
                float x = -Float.parseFloat(ctx.move().number(0).getText());
                float y = Float.parseFloat(ctx.move().number(1).getText());
                float duration=Float.parseFloat(ctx.move().number(2).getText());
                action=new ActorAction(2).setActor(actor).setTarget(x,y).setSpeed(duration*10);
            }
        }
        else if(ctx.delay()!=null){
            if(SceneManager.getInstance().assets.containsKey(ctx.delay().name().getText())){
                RotatingSpineActor actor =SceneManager.getInstance().assets.get(ctx.delay().name().getText());
                float y =Float.parseFloat(ctx.delay().value().getText());
                action=new ActorAction(23).setActor(actor).setDelay(y);
            }
            
        } else if (ctx.position() != null) {
            if (SceneManager.getInstance().assets.containsKey(ctx.position().name().getText())) {
                RotatingSpineActor actor = SceneManager.getInstance().assets.get(ctx.position().name().getText());
                float z = Float.parseFloat(ctx.position().value().getText());
                action = new ActorAction(24).setActor(actor).setPosition(z);
            }
        }
        return action;
    }
    private BaseAction buildText(ScriptParser.TextcommandContext ctx){
        BaseAction action=null;
        if(ctx.actortext()!=null)
        {
            if(SceneManager.getInstance().assets.containsKey(ctx.actortext().name().getText())){
                RotatingSpineActor actor =SceneManager.getInstance().assets.get(ctx.actortext().name().getText());
                // The optional pivot is set here, before setActor copies it into the text command,
                // so the bubble uses the new pivot. A script with numbers must give at least two.
                if(!ctx.actortext().numbers().isEmpty())
                    actor.setPivot(Float.parseFloat(ctx.actortext().number(0).getText()),Float.parseFloat(ctx.actortext().number(1).getText()));
                String text =ctx.actortext().text().getText().replaceAll("^\"|\"$", "");
                action=new TextCommand(20).setActor(actor).setText(text);

            }


        }
        else if(ctx.screentext()!=null){
            String text =ctx.screentext().text().getText().replaceAll("^\"|\"$", "");
            action=new TextCommand(19).setText(text);

        }
        return action;
    }
    /**
     * With one option, its text becomes the event name of a type 13 action. With several, each
     * becomes "label|text" with parentheses removed from the label; for example, label (a) and
     * text "Yes" give a|Yes. With no options the result is null.
     */
    private BaseAction buildChoice(ScriptParser.ChoicecommandContext ctx){
        TextAction action=null;
        ObjectList<String> options= new ObjectList<>();
        if(!ctx.option().isEmpty()){
            if(ctx.option().size()==1){
                String event =ctx.option(0).text().value().getText().replaceAll("^\"|\"$", "");
                action= new TextAction(13).setEventName(event);
            }
            else
            {
                for(int i =0;i<ctx.option().size();i++){
                    String option =ctx.option(i).label().value().getText().replace("(","").replace(")","");
                    String text = ctx.option(i).text().value().getText().replaceAll("^\"|\"$", "");
                    options.add(option+'|'+text);
                }
                action= new TextAction(18).setTextSource(options);
            }
        }
        return action;
    }
}
