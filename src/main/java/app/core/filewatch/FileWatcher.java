/*
 * Runs one background thread per watched file: it registers the file's parent directory with a
 * WatchService and posts a FileTarget on the event bus when an event names that file. Events
 * within 100 ms of the last reported one are dropped. requestStop ends the loop from another
 * thread, and the linked-page list records which pages depend on the file.
 */
package app.core.filewatch;

import app.core.dialogs.AlertHelper;
import app.core.logging.Logger;
import app.filechange.model.FileTarget;
import app.state.EventBusHolder;
import app.state.SystemTrayHelper;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileWatcher extends Thread {
	
	private final File file;

	private AtomicBoolean stopRequested = new AtomicBoolean( false );
	/**
	 * Starting at 0 makes the first matching event always pass the 100 ms gap check.
	 */
	private long lastEventTime = 0;
	private ArrayList<String> linkedPages = new ArrayList<>();
	
	public FileWatcher( final File file ) {
		this.file = file;
	}
	
	public final void requestStop() {
		stopRequested.set( true );
	}
	
	public final File getFile() {
		return file;
	}
	
	private void notifyFileChanged() {

		Logger.getInstance().info( "File Input/Output", "File change detected from " + file.getName() );
		Logger.getInstance().info( "File Input/Output", " - Linked Pages: " + AlertHelper.listToString(linkedPages) );
		EventBusHolder.getBus().post( new FileTarget( file ) );
	}
	
	@Override
	public final void run() {
		// open watch service & register directory
		try ( final WatchService watchService = FileSystems.getDefault().newWatchService() ) {
			// A file with no parent directory yields null here; the resulting exception on
			// register is caught below and ends the thread after logging.
			final Path fileDir = file.toPath().getParent();
			// Creation events are registered only on Linux, matching the create branch below,
			// which acts only there.
			if( SystemTrayHelper.isLinux() ) {
				fileDir.register( watchService, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_CREATE );
			}
			else {
				fileDir.register( watchService, StandardWatchEventKinds.ENTRY_MODIFY );
			}
			// message loop
			while ( !stopRequested.get() ) {
				// wait up to 25 milliseconds for a watch key
				final WatchKey watchKey;
				try {
					// The 25 ms timeout keeps the loop from blocking, so a stop request is noticed
					// within about one poll interval.
					watchKey = watchService.poll( 25, TimeUnit.MILLISECONDS );
				} catch ( final InterruptedException x ) {
					System.err.println( "Failed at watching file: " + x.getMessage() );
					break;
				}
				
				if ( watchKey != null ) {
					for ( final WatchEvent<?> event : watchKey.pollEvents() ) {
						final WatchEvent.Kind<?> eventKind = event.kind();
						final WatchEvent<Path> watchEvent = (WatchEvent<Path>)event;
						final Path path = watchEvent.context();
						
						// OVERFLOW is tested first because its context can be null.
						if ( eventKind == StandardWatchEventKinds.OVERFLOW ) {
							System.err.println( "We found overflow?" );
							Thread.yield();
							if ( !watchKey.reset() ) {
								break;
							}
							continue;
						}
						else if ( eventKind == StandardWatchEventKinds.ENTRY_MODIFY && path.toString().equals( file.getName() ) ) {
							// File Modified Stuff
							long currentFileTime = System.currentTimeMillis();
							// With a report at 1000 ms, an event at 1050 is skipped (gap 50) and
							// one at 1200 fires (gap 200) and becomes the new reference.
							if ( currentFileTime - lastEventTime > 100 ) {
								notifyFileChanged();
								lastEventTime = currentFileTime;
							}
						}
						else if ( eventKind == StandardWatchEventKinds.ENTRY_CREATE && path.toString().equals( file.getName() ) ) {
							// Creation events only count on Linux
							if( SystemTrayHelper.isLinux() ) {
								long currentFileTime = System.currentTimeMillis();
								if ( currentFileTime - lastEventTime > 100 ) {
									notifyFileChanged();
									lastEventTime = currentFileTime;
								}
							}
						}
						
						// Resetting lets the key queue further events; if it is no longer valid,
						// break leaves only this event loop and polling continues until a stop is
						// requested.
						final boolean valid = watchKey.reset();
						if ( !valid ) {
							break;
						}
					}
				}
				Thread.yield();
			}
		}
		catch ( final Throwable e ) {
			Logger.getInstance().error( "File Input/Output", "Could not keep track of file, error: " + e.getMessage() );
		}
	}
	
	public final ArrayList<String> getLinkedPages() {
		return linkedPages;
	}
	
	public final void addLinkedPage( String name ) {
		if ( !linkedPages.contains( name ) ) {
			linkedPages.add( name );
		}
		
	}
	
	/**
	 * Drops each linked page absent from allLinkedPages and returns how many remain, which the
	 * manager uses to decide whether to stop this watcher.
	 */
	public final int retainLinkedPages( ArrayList<String> allLinkedPages ) {
		Iterator<String> it = linkedPages.iterator();
		while( it.hasNext() ) {
			String page = it.next();
			if ( !allLinkedPages.contains( page ) ) {
				it.remove();
			}
		}
		return linkedPages.size();
	}
	
}
