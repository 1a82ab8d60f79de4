package com.raldabex.parser;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Base of every ScriptParser rule context (the grammar's contextSuperClass). The parser is
 * generated without a listener, so this hands each rule's enter and exit to the matching
 * ScriptListener method (enter/exit + the rule name), and gives the NUMBER tokens of a rule
 * as numbers()/number(i).
 */
public class ScriptRuleContext extends ParserRuleContext {

    public ScriptRuleContext() {
    }

    public ScriptRuleContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }

    public List<TerminalNode> numbers() {
        return getTokens(ScriptParser.NUMBER);
    }

    public TerminalNode number(int i) {
        return getToken(ScriptParser.NUMBER, i);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        dispatch(listener, "enter");
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        dispatch(listener, "exit");
    }

    // A rule the listener has no method for is not reported.
    private void dispatch(ParseTreeListener listener, String event) {
        if (!(listener instanceof ScriptListener)) return;
        String rule = ScriptParser.ruleNames[getRuleIndex()];
        try {
            ScriptListener.class.getMethod(event + Character.toUpperCase(rule.charAt(0)) + rule.substring(1), getClass()).invoke(listener, this);
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
