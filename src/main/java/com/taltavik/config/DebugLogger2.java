/*
 * Routes a debug message by mode. Mode 0 throws through fail, 1 shows a platform dialog, 2 and any
 * unknown mode log it, and 3 shows it on screen through DebugStats for 100000 units. error uses
 * mode 1.
 */
package com.taltavik.config;

import com.taltavik.core.PlatformService;

public class DebugLogger2 {
	
	public static void error(String userMessage){
		report(userMessage, 1);
	}
	
	public static void report(String userMessage, int mode){
		
		switch(mode){
			case 0:
				fail(userMessage);
				break;
			case 1:
				PlatformService.showMessage("GAME ERROR", userMessage);
				break;
			case 2:
				DebugManager.logInfo(userMessage);
				break;
			case 3:
				DebugStats.addMessage(userMessage, 100000);
				break;
			default:
				DebugManager.logInfo(userMessage);
		}
	}
	
	
	/**
	 * An active screen recording is stopped, and so encoded, before the Error unwinds the stack.
	 */
	public static void fail(String userMessage){
		if(ScreenRecorder.isRecording()){
			ScreenRecorder.stopRecording();
		}
		throw new Error(userMessage);
	}
}
