package com.dalritra.spell9.kr.gl;

public  final class Manifest {
		  /**
		   * Holds the permission name under com.zalbemex.projectsplugin, not under this class's own
		   * package.
		   */
		  public final static class permission {
		    public final static String C2D_MESSAGE = "com.zalbemex.projectsplugin.permission.C2D_MESSAGE";
		  }
		}
