package com.zendavel.utils;

import com.zendavel.GrubApplication;

/**
 * Resource values read from static initialisers, through the application context.
 */
public class Res {

	public static int getInt(int id) {
		return GrubApplication.CONTEXT.getResources().getInteger(id);
	}
}
