package com.raldabex.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link ScriptParser}.
 */
public interface ScriptListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by the {@code script} rule.
	 * @param ctx the parse tree
	 */
	void enterScript(ScriptParser.ScriptContext ctx);
	/**
	 * Exit a parse tree produced by the {@code script} rule.
	 * @param ctx the parse tree
	 */
	void exitScript(ScriptParser.ScriptContext ctx);
	/**
	 * Exit a parse tree produced by the {@code statementBlock} rule.
	 * @param ctx the parse tree
	 */
	void exitStatementBlock(ScriptParser.StatementBlockContext ctx);
	/**
	 * Enter a parse tree produced by the {@code statementBlock} rule.
	 * @param ctx the parse tree
	 */
	void enterStatementBlock(ScriptParser.StatementBlockContext ctx);
	/**
	 * Enter a parse tree produced by the {@code statement} rule.
	 * @param ctx the parse tree
	 */
	void enterStatement(ScriptParser.StatementContext ctx);
	/**
	 * Exit a parse tree produced by the {@code statement} rule.
	 * @param ctx the parse tree
	 */
	void exitStatement(ScriptParser.StatementContext ctx);
	/**
	 * Enter a parse tree produced by the {@code actorinit} rule.
	 * @param ctx the parse tree
	 */
	void enterActorInit(ScriptParser.ActorinitContext ctx);
	/**
	 * Exit a parse tree produced by the {@code actorinit} rule.
	 * @param ctx the parse tree
	 */
	void exitActorInit(ScriptParser.ActorinitContext ctx);
	/**
	 * Enter a parse tree produced by the {@code scenecommand} rule.
	 * @param ctx the parse tree
	 */
	void enterSceneCommand(ScriptParser.ScenecommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code scenecommand} rule.
	 * @param ctx the parse tree
	 */
	void exitSceneCommand(ScriptParser.ScenecommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code cameracommand} rule.
	 * @param ctx the parse tree
	 */
	void enterCameraCommand(ScriptParser.CameracommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code cameracommand} rule.
	 * @param ctx the parse tree
	 */
	void exitCameraCommand(ScriptParser.CameracommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code translatecamera} rule.
	 * @param ctx the parse tree
	 */
	void enterTranslateCamera(ScriptParser.TranslatecameraContext ctx);
	/**
	 * Exit a parse tree produced by the {@code translatecamera} rule.
	 * @param ctx the parse tree
	 */
	void exitTranslateCamera(ScriptParser.TranslatecameraContext ctx);
	/**
	 * Enter a parse tree produced by the {@code scalecamera} rule.
	 * @param ctx the parse tree
	 */
	void enterScaleCamera(ScriptParser.ScalecameraContext ctx);
	/**
	 * Exit a parse tree produced by the {@code scalecamera} rule.
	 * @param ctx the parse tree
	 */
	void exitScaleCamera(ScriptParser.ScalecameraContext ctx);
	/**
	 * Enter a parse tree produced by the {@code followobject} rule.
	 * @param ctx the parse tree
	 */
	void enterFollowObject(ScriptParser.FollowobjectContext ctx);
	/**
	 * Exit a parse tree produced by the {@code followobject} rule.
	 * @param ctx the parse tree
	 */
	void exitFollowObject(ScriptParser.FollowobjectContext ctx);
	/**
	 * Enter a parse tree produced by the {@code actorcommand} rule.
	 * @param ctx the parse tree
	 */
	void enterActorCommand(ScriptParser.ActorcommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code actorcommand} rule.
	 * @param ctx the parse tree
	 */
	void exitActorCommand(ScriptParser.ActorcommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code flipactor} rule.
	 * @param ctx the parse tree
	 */
	void enterFlipActor(ScriptParser.FlipactorContext ctx);
	/**
	 * Exit a parse tree produced by the {@code flipactor} rule.
	 * @param ctx the parse tree
	 */
	void exitFlipActor(ScriptParser.FlipactorContext ctx);
	/**
	 * Enter a parse tree produced by the {@code animateactor} rule.
	 * @param ctx the parse tree
	 */
	void enterAnimateActor(ScriptParser.AnimateactorContext ctx);
	/**
	 * Exit a parse tree produced by the {@code animateactor} rule.
	 * @param ctx the parse tree
	 */
	void exitAnimateActor(ScriptParser.AnimateactorContext ctx);
	/**
	 * Enter a parse tree produced by the {@code translateactor} rule.
	 * @param ctx the parse tree
	 */
	void enterTranslateActor(ScriptParser.TranslateactorContext ctx);
	/**
	 * Exit a parse tree produced by the {@code translateactor} rule.
	 * @param ctx the parse tree
	 */
	void exitTranslateActor(ScriptParser.TranslateactorContext ctx);
	/**
	 * Enter a parse tree produced by the {@code scaleactor} rule.
	 * @param ctx the parse tree
	 */
	void enterScaleActor(ScriptParser.ScaleactorContext ctx);
	/**
	 * Exit a parse tree produced by the {@code scaleactor} rule.
	 * @param ctx the parse tree
	 */
	void exitScaleActor(ScriptParser.ScaleactorContext ctx);
	/**
	 * Enter a parse tree produced by the {@code actordraworder} rule.
	 * @param ctx the parse tree
	 */
	void enterActorDrawOrder(ScriptParser.ActordraworderContext ctx);
	/**
	 * Exit a parse tree produced by the {@code actordraworder} rule.
	 * @param ctx the parse tree
	 */
	void exitActorDrawOrder(ScriptParser.ActordraworderContext ctx);
	/**
	 * Enter a parse tree produced by the {@code textcommand} rule.
	 * @param ctx the parse tree
	 */
	void enterTextCommand(ScriptParser.TextcommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code textcommand} rule.
	 * @param ctx the parse tree
	 */
	void exitTextCommand(ScriptParser.TextcommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code dialogue} rule.
	 * @param ctx the parse tree
	 */
	void enterDialogue(ScriptParser.DialogueContext ctx);
	/**
	 * Exit a parse tree produced by the {@code dialogue} rule.
	 * @param ctx the parse tree
	 */
	void exitDialogue(ScriptParser.DialogueContext ctx);
	/**
	 * Enter a parse tree produced by the {@code narration} rule.
	 * @param ctx the parse tree
	 */
	void enterNarration(ScriptParser.NarrationContext ctx);
	/**
	 * Exit a parse tree produced by the {@code narration} rule.
	 * @param ctx the parse tree
	 */
	void exitNarration(ScriptParser.NarrationContext ctx);
	/**
	 * Enter a parse tree produced by the {@code multiplecommands} rule.
	 * @param ctx the parse tree
	 */
	void enterMultipleCommands(ScriptParser.MultiplecommandsContext ctx);
	/**
	 * Exit a parse tree produced by the {@code multiplecommands} rule.
	 * @param ctx the parse tree
	 */
	void exitMultipleCommands(ScriptParser.MultiplecommandsContext ctx);
	/**
	 * Enter a parse tree produced by the {@code audiocommand} rule.
	 * @param ctx the parse tree
	 */
	void enterAudioCommand(ScriptParser.AudiocommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code audiocommand} rule.
	 * @param ctx the parse tree
	 */
	void exitAudioCommand(ScriptParser.AudiocommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code sound} rule.
	 * @param ctx the parse tree
	 */
	void enterSound(ScriptParser.SoundContext ctx);
	/**
	 * Exit a parse tree produced by the {@code sound} rule.
	 * @param ctx the parse tree
	 */
	void exitSound(ScriptParser.SoundContext ctx);
	/**
	 * Enter a parse tree produced by the {@code music} rule.
	 * @param ctx the parse tree
	 */
	void enterMusic(ScriptParser.MusicContext ctx);
	/**
	 * Exit a parse tree produced by the {@code music} rule.
	 * @param ctx the parse tree
	 */
	void exitMusic(ScriptParser.MusicContext ctx);
	/**
	 * Enter a parse tree produced by the {@code choicecommand} rule.
	 * @param ctx the parse tree
	 */
	void enterChoiceCommand(ScriptParser.ChoicecommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code choicecommand} rule.
	 * @param ctx the parse tree
	 */
	void exitChoiceCommand(ScriptParser.ChoicecommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code choice} rule.
	 * @param ctx the parse tree
	 */
	void enterChoice(ScriptParser.ChoiceContext ctx);
	/**
	 * Exit a parse tree produced by the {@code choice} rule.
	 * @param ctx the parse tree
	 */
	void exitChoice(ScriptParser.ChoiceContext ctx);
	/**
	 * Enter a parse tree produced by the {@code option} rule.
	 * @param ctx the parse tree
	 */
	void enterOption(ScriptParser.OptionContext ctx);
	/**
	 * Exit a parse tree produced by the {@code option} rule.
	 * @param ctx the parse tree
	 */
	void exitOption(ScriptParser.OptionContext ctx);
	/**
	 * Enter a parse tree produced by the {@code result} rule.
	 * @param ctx the parse tree
	 */
	void enterResult(ScriptParser.ResultContext ctx);
	/**
	 * Exit a parse tree produced by the {@code result} rule.
	 * @param ctx the parse tree
	 */
	void exitResult(ScriptParser.ResultContext ctx);
	/**
	 * Enter a parse tree produced by the {@code pausecommand} rule.
	 * @param ctx the parse tree
	 */
	void enterPauseCommand(ScriptParser.PausecommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code pausecommand} rule.
	 * @param ctx the parse tree
	 */
	void exitPauseCommand(ScriptParser.PausecommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code cinematiccommand} rule.
	 * @param ctx the parse tree
	 */
	void enterCinematicCommand(ScriptParser.CinematiccommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code cinematiccommand} rule.
	 * @param ctx the parse tree
	 */
	void exitCinematicCommand(ScriptParser.CinematiccommandContext ctx);
}
