/*
 * Keeps the running file watchers, creating them on FileEntry events from the event bus and
 * pruning them on RemoveAllFileWatchersEvent. Entries whose isEnabled is false get a global
 * watcher. Enabled entries get a page-linked watcher that is shared by every page naming the same
 * path, with paths compared as absolute paths ignoring case. Pruning stops page-linked watchers
 * whose pages are gone and leaves global ones running.
 */
package app.core.filewatch;

import app.core.connection.ConnectionManager;
import app.core.logging.Logger;
import app.filechange.model.FileEntry;
import app.filechange.events.model.RemoveAllFileWatchersEvent;
import app.state.EventBusHolder;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileWatcherManager {

	private ArrayList<FileWatcher> globalWatchers = new ArrayList<>();
	private ArrayList<FileWatcher> watchers = new ArrayList<>();
	private AtomicBoolean initialized = new AtomicBoolean( false );
	
	private static FileWatcherManager instance = null;

	/**
	 * Initialization
	 */
	private FileWatcherManager() {
		EventBusHolder.getBus().register( this );
	}
	
	/**
	 * Singleton Instance
	 */
	public static FileWatcherManager getInstance() {
		if ( instance == null ) {
			synchronized ( FileWatcherManager.class ) {
				if ( instance == null ) {
					instance = new FileWatcherManager();
				}
			}
			if ( instance != null ) {
				instance.initialized.compareAndSet( false, true );
			}
		}
		return instance;
	}
	
	@Subscribe
	public void onAddFileWatcher( FileEntry fileTarget ) {
		if( !fileTarget.isEnabled() ) {
			for ( FileWatcher fs : globalWatchers ) {
				if ( fs.getFile().getAbsolutePath().equalsIgnoreCase( fileTarget.getPath() ) ) {
					Logger.getInstance().info( "File Input/Output", "Already watching file for Global Events: " + fileTarget.getPath() );
					return;
				}
			}
			
			FileWatcher watcher = new FileWatcher( new File( fileTarget.getPath() ) );			
			// Daemon threads, so a watcher never keeps the JVM alive at exit.
			watcher.setDaemon( true );
			watcher.start();
			
			globalWatchers.add( watcher );
		}
		else {
			// A path already watched globally gets no page-linked watcher, and the page name is
			// not recorded anywhere.
			for ( FileWatcher fs : globalWatchers ) {
				if ( fs.getFile().getAbsolutePath().equalsIgnoreCase( fileTarget.getPath() ) ) {
					Logger.getInstance().info( "File Input/Output", "Already permanently watching file: " + fileTarget.getPath() );
					return;
				}
			}
				
			// A further page naming a watched path joins that watcher's list instead of starting
			// another thread.
			for ( FileWatcher fs : watchers ) {
				if( fs.getFile().getAbsolutePath().equalsIgnoreCase( fileTarget.getPath() ) ) {
					if( fs.getLinkedPages().contains( fileTarget.getName() ) ) {
						Logger.getInstance().info( "File Input/Output", "Already watching file: " + fileTarget.getPath() );
						return;
					}
					fs.addLinkedPage( fileTarget.getName() );
					return;
				}
			}
			
			FileWatcher watcher = new FileWatcher( new File( fileTarget.getPath() ) );
			watcher.addLinkedPage( fileTarget.getName() );			
			watcher.setDaemon( true );
			watcher.start();
			
			Logger.getInstance().info( "File Input/Output", "Watching file: " + fileTarget.getPath() );
			watchers.add( watcher );
			
		}
		// Reached only when a new watcher was started, since every duplicate case above returns
		// early.
		Logger.getInstance().info( "File Input/Output", "Added file watch: (global=" + !fileTarget.isEnabled() + ")" + fileTarget.getPath() );
	}
	
	/**
	 * Stops and removes the page-linked watchers that no longer have any linked page.
	 * @param event
	 */
	@Subscribe
	public void onRemoveAllFileWatchers( RemoveAllFileWatchersEvent event ) {

		// Each watcher keeps only the pages still present in the connection manager's page names;
		// one left with none is asked to stop and is removed, so its thread exits after its
		// current poll.
		ArrayList<String> userPages = ConnectionManager.getInstance().getPageNames();
		Iterator<FileWatcher> it = watchers.iterator();
		while( it.hasNext() ) {
			FileWatcher fw = it.next();
			int remainingPages = fw.retainLinkedPages( userPages );
			if( remainingPages <= 0 ) {
				fw.requestStop();
				it.remove();
			}
		}
	}
	
}
