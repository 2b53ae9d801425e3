/*
 * Performs folder operations on the local file system through a lazily created singleton. Each
 * public method trims the entry names, wraps the parent path in a File and passes both to a
 * private File overload. That overload uses the private check to require an existing, writable
 * entry, and it throws when a step fails.
 */
package com.wellarel.manager;

import java.io.File;

public class PadFileManager extends CommonFileManager {
	private static PadFileManager instance;
	
	public static PadFileManager instance() {
		if (instance==null) {
			instance = new PadFileManager();
		}
		
		return instance;
	}
	
	
	private PadFileManager(){
		super();
	}

	/**
	 * A missing entry throws NullPointerException, and a read-only one throws SecurityException.
	 */
	private void check(File _Where) throws NullPointerException, SecurityException{
		if ( !_Where.exists() ) throw new NullPointerException();
		if ( !_Where.canWrite() ) throw new SecurityException();
	}
	public void check(String _Where, String _What){
		_What = _What.trim();
		File file = new File(_Where);
		File whichFile = new File(file,_What);
		check(whichFile);
	}


	/**
	 * The parent is checked, not the new folder; if the name already exists, mkdir returns false
	 * and this throws RuntimeException.
	 */
	private void create (File _Where,String _Info){
		check(_Where);		
		File whichFile = new File(_Where,_Info);
		if ( !whichFile.mkdir() ) throw new RuntimeException();		
	}
	public void create(String _Where,String _Info){
		_Info = _Info.trim();
		create(new File(_Where),_Info);
	}


	private void delete (File _Where,String _Info){
		File whichFile = new File(_Where,_Info);
		
		DeleteRecursive(whichFile);
	}
	public void delete(String _Where,String _Info){
		_Info = _Info.trim();
		delete(new File(_Where),_Info);
	}
	
	/**
	 * Children are deleted first, so the directory is empty by the time it is deleted; a read-only
	 * entry throws mid-walk and leaves the earlier deletions in place.
	 */
	void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	        	DeleteRecursive(child);

	    check(fileOrDirectory);
	    fileOrDirectory.delete();
	}

	private void rename(File _Where, String _OldName ,String _NewName) throws Exception {
		File oldFile = new File(_Where ,_OldName);
		File newFile = new File(_Where, _NewName);

		// An existing target fails before the source is checked.
		if (newFile.exists()) {
			throw new Exception("new FileName is exist.");
		} else {
			check(oldFile);		
			if (!oldFile.renameTo(newFile)) throw new Exception("rename failed.");
		}			
	}	
	public void rename(String _Where, String _OldName,String _NewName) throws Exception {
		_OldName = _OldName.trim();
		_NewName = _NewName.trim();
		rename(new File(_Where),_OldName, _NewName);
	}

}
