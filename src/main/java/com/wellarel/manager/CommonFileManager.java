/*
 * Declares the folder operations that local and Wi-Fi storage share; each takes a parent path and
 * one or more entry names.
 */
package com.wellarel.manager;

public abstract class CommonFileManager {
	public abstract void check(String _Where, String _What);	
	public abstract void create(String _Where, String _What);
	public abstract void delete(String _Where, String _What);		
	public abstract void rename(String _Where, String _OldName ,String _NewName) throws Exception;	
}
