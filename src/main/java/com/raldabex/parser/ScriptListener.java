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
	void enterActorinit(ScriptParser.ActorinitContext ctx);
	/**
	 * Exit a parse tree produced by the {@code actorinit} rule.
	 * @param ctx the parse tree
	 */
	void exitActorinit(ScriptParser.ActorinitContext ctx);
	/**
	 * Enter a parse tree produced by the {@code scenecommand} rule.
	 * @param ctx the parse tree
	 */
	void enterScenecommand(ScriptParser.ScenecommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code scenecommand} rule.
	 * @param ctx the parse tree
	 */
	void exitScenecommand(ScriptParser.ScenecommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code cameracommand} rule.
	 * @param ctx the parse tree
	 */
	void enterCameracommand(ScriptParser.CameracommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code cameracommand} rule.
	 * @param ctx the parse tree
	 */
	void exitCameracommand(ScriptParser.CameracommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code pancamera} rule.
	 * @param ctx the parse tree
	 */
	void enterPancamera(ScriptParser.PancameraContext ctx);
	/**
	 * Exit a parse tree produced by the {@code pancamera} rule.
	 * @param ctx the parse tree
	 */
	void exitPancamera(ScriptParser.PancameraContext ctx);
	/**
	 * Enter a parse tree produced by the {@code panparallax} rule.
	 * @param ctx the parse tree
	 */
	void enterPanparallax(ScriptParser.PanparallaxContext ctx);
	/**
	 * Exit a parse tree produced by the {@code panparallax} rule.
	 * @param ctx the parse tree
	 */
	void exitPanparallax(ScriptParser.PanparallaxContext ctx);
	/**
	 * Enter a parse tree produced by the {@code focus} rule.
	 * @param ctx the parse tree
	 */
	void enterFocus(ScriptParser.FocusContext ctx);
	/**
	 * Exit a parse tree produced by the {@code focus} rule.
	 * @param ctx the parse tree
	 */
	void exitFocus(ScriptParser.FocusContext ctx);
	/**
	 * Enter a parse tree produced by the {@code actorcommand} rule.
	 * @param ctx the parse tree
	 */
	void enterActorcommand(ScriptParser.ActorcommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code actorcommand} rule.
	 * @param ctx the parse tree
	 */
	void exitActorcommand(ScriptParser.ActorcommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code flip} rule.
	 * @param ctx the parse tree
	 */
	void enterFlip(ScriptParser.FlipContext ctx);
	/**
	 * Exit a parse tree produced by the {@code flip} rule.
	 * @param ctx the parse tree
	 */
	void exitFlip(ScriptParser.FlipContext ctx);
	/**
	 * Enter a parse tree produced by the {@code playanimation} rule.
	 * @param ctx the parse tree
	 */
	void enterPlayanimation(ScriptParser.PlayanimationContext ctx);
	/**
	 * Exit a parse tree produced by the {@code playanimation} rule.
	 * @param ctx the parse tree
	 */
	void exitPlayanimation(ScriptParser.PlayanimationContext ctx);
	/**
	 * Enter a parse tree produced by the {@code move} rule.
	 * @param ctx the parse tree
	 */
	void enterMove(ScriptParser.MoveContext ctx);
	/**
	 * Exit a parse tree produced by the {@code move} rule.
	 * @param ctx the parse tree
	 */
	void exitMove(ScriptParser.MoveContext ctx);
	/**
	 * Enter a parse tree produced by the {@code delay} rule.
	 * @param ctx the parse tree
	 */
	void enterDelay(ScriptParser.DelayContext ctx);
	/**
	 * Exit a parse tree produced by the {@code delay} rule.
	 * @param ctx the parse tree
	 */
	void exitDelay(ScriptParser.DelayContext ctx);
	/**
	 * Enter a parse tree produced by the {@code position} rule.
	 * @param ctx the parse tree
	 */
	void enterPosition(ScriptParser.PositionContext ctx);
	/**
	 * Exit a parse tree produced by the {@code position} rule.
	 * @param ctx the parse tree
	 */
	void exitPosition(ScriptParser.PositionContext ctx);
	/**
	 * Enter a parse tree produced by the {@code textcommand} rule.
	 * @param ctx the parse tree
	 */
	void enterTextcommand(ScriptParser.TextcommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code textcommand} rule.
	 * @param ctx the parse tree
	 */
	void exitTextcommand(ScriptParser.TextcommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code actortext} rule.
	 * @param ctx the parse tree
	 */
	void enterActortext(ScriptParser.ActortextContext ctx);
	/**
	 * Exit a parse tree produced by the {@code actortext} rule.
	 * @param ctx the parse tree
	 */
	void exitActortext(ScriptParser.ActortextContext ctx);
	/**
	 * Enter a parse tree produced by the {@code screentext} rule.
	 * @param ctx the parse tree
	 */
	void enterScreentext(ScriptParser.ScreentextContext ctx);
	/**
	 * Exit a parse tree produced by the {@code screentext} rule.
	 * @param ctx the parse tree
	 */
	void exitScreentext(ScriptParser.ScreentextContext ctx);
	/**
	 * Enter a parse tree produced by the {@code multiplecommands} rule.
	 * @param ctx the parse tree
	 */
	void enterMultiplecommands(ScriptParser.MultiplecommandsContext ctx);
	/**
	 * Exit a parse tree produced by the {@code multiplecommands} rule.
	 * @param ctx the parse tree
	 */
	void exitMultiplecommands(ScriptParser.MultiplecommandsContext ctx);
	/**
	 * Enter a parse tree produced by the {@code audiocommand} rule.
	 * @param ctx the parse tree
	 */
	void enterAudiocommand(ScriptParser.AudiocommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code audiocommand} rule.
	 * @param ctx the parse tree
	 */
	void exitAudiocommand(ScriptParser.AudiocommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code playsound} rule.
	 * @param ctx the parse tree
	 */
	void enterPlaysound(ScriptParser.PlaysoundContext ctx);
	/**
	 * Exit a parse tree produced by the {@code playsound} rule.
	 * @param ctx the parse tree
	 */
	void exitPlaysound(ScriptParser.PlaysoundContext ctx);
	/**
	 * Enter a parse tree produced by the {@code musiccommand} rule.
	 * @param ctx the parse tree
	 */
	void enterMusiccommand(ScriptParser.MusiccommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code musiccommand} rule.
	 * @param ctx the parse tree
	 */
	void exitMusiccommand(ScriptParser.MusiccommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code choicecommand} rule.
	 * @param ctx the parse tree
	 */
	void enterChoicecommand(ScriptParser.ChoicecommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code choicecommand} rule.
	 * @param ctx the parse tree
	 */
	void exitChoicecommand(ScriptParser.ChoicecommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code label} rule.
	 * @param ctx the parse tree
	 */
	void enterLabel(ScriptParser.LabelContext ctx);
	/**
	 * Exit a parse tree produced by the {@code label} rule.
	 * @param ctx the parse tree
	 */
	void exitLabel(ScriptParser.LabelContext ctx);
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
	 * Enter a parse tree produced by the {@code text} rule.
	 * @param ctx the parse tree
	 */
	void enterText(ScriptParser.TextContext ctx);
	/**
	 * Exit a parse tree produced by the {@code text} rule.
	 * @param ctx the parse tree
	 */
	void exitText(ScriptParser.TextContext ctx);
	/**
	 * Enter a parse tree produced by the {@code pausecommand} rule.
	 * @param ctx the parse tree
	 */
	void enterPausecommand(ScriptParser.PausecommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code pausecommand} rule.
	 * @param ctx the parse tree
	 */
	void exitPausecommand(ScriptParser.PausecommandContext ctx);
	/**
	 * Enter a parse tree produced by the {@code cinematiccommand} rule.
	 * @param ctx the parse tree
	 */
	void enterCinematiccommand(ScriptParser.CinematiccommandContext ctx);
	/**
	 * Exit a parse tree produced by the {@code cinematiccommand} rule.
	 * @param ctx the parse tree
	 */
	void exitCinematiccommand(ScriptParser.CinematiccommandContext ctx);
}
