/*
 * Collects files the application is asked to open, tags each with the first FileType whose matches
 * accepts its path, and later offers them to the user for import. It also writes Windows registry
 * entries so an extension opens with the application. addAssociation fills the shared pending
 * list, toJsonArray and getAssociations expose it, and importAssociatedFiles consumes it one entry
 * per call. The instance is a lazily created singleton registered on the event bus, while
 * registerFileExtension is static and uses no instance state.
 */
package app.core.fileassoc;

import app.assets.importer.AssetImporter;
import app.base.MainStage;
import app.core.MainJavaFXApp;
import app.core.dialogs.AlertHelper;
import app.core.dialogs.ConfirmAlert;
import app.core.model.ImportResult;
import app.core.logging.Logger;
import app.core.pageimport.folderpicker.FolderPickerListener;
import app.core.pageimport.folderpicker.FolderPickerStage;
import app.views.DialogContent;
import app.views.DialogHelper;
import app.views.factory.DialogFactory;
import app.frames.Messages;
import app.state.DesktopUtils;
import app.state.EventBusHolder;
import app.state.PageReferenceUpdater;
import app.state.StreamLogger;
import app.upgrade.stages.ProUpgradeStage;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers file associations and imports associated files.
 */
public class FileAssociation {
	
	private AtomicBoolean initialized = new AtomicBoolean( false );
	private static FileAssociation instance = null;
	/**
	 * Pending files in arrival order; nothing checks for duplicates, so a path added twice appears
	 * twice. importAssociatedFiles only ever reads index 0, so this order decides which file is
	 * offered next.
	 */
	private ArrayList<PageReferenceUpdater> associations = new ArrayList<>();
	
	/**
	 * Private constructor, registers on the event bus
	 */
	private FileAssociation() {
		EventBusHolder.getBus().register( this );
	}
	
	/**
	 * Singleton Instance
	 */
	public static FileAssociation getInstance() {
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from each building an instance and registering twice on the
		// event bus.
		if ( instance == null ) {
			synchronized ( FileAssociation.class ) {
				if ( instance == null ) {
					instance = new FileAssociation();
				}
			}
			if ( instance != null ) {
				instance.initialized.compareAndSet( false, true );
			}
		}
		return instance;
	}

	/**
	 * Add an association to prepare.
	 * @param path - Path to the associated file
	 * @return true when the file matches a known file type
	 */
	public final boolean addAssociation( String path ) {
		try {
			// Types are tried in this fixed order and the first match wins. True is returned only
			// when an entry was added; an unmatched path, or an exception while matching or
			// building the entry, yields false with nothing added.
			if ( FileType.TPP.matches( path ) ) {
				associations.add( new PageReferenceUpdater( path, FileType.TPP ) );
			}
			else if ( FileType.TPB.matches( path ) ) {
				associations.add( new PageReferenceUpdater( path, FileType.TPB ) );
			}
			else if ( FileType.TPE.matches( path ) ) {
				associations.add( new PageReferenceUpdater( path, FileType.TPE ) );
			}
			else if ( FileType.TPF.matches( path ) ) {
				associations.add( new PageReferenceUpdater( path, FileType.TPF ) );
			}
			else if ( FileType.TPI.matches( path ) ) {
				associations.add( new PageReferenceUpdater( path, FileType.TPI ) );
			}
			else if ( FileType.TPZ.matches( path ) ) {
				associations.add( new PageReferenceUpdater( path, FileType.TPZ ) );
			}
			else {
				return false;
			}
			return true;
		}
		catch ( Exception e ) {
			System.err.println( "Error file association: " + e.getMessage() );
		}
		return false;
	}
	
	/**
	 * Serializes the pending associations as file/key pairs
	 */
	public final JSONArray toJsonArray() {
		// Each entry becomes an object with the path under file and the type key under key, in
		// list order; an empty list gives an empty array.
		JSONArray jarrFileAssociations = new JSONArray();
		if ( associations.size() > 0 ) {
			for ( PageReferenceUpdater myAssociation : associations ) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put( "file", myAssociation.getPath() );
				jsonObject.put( "key", myAssociation.getType().getKey() );
				jarrFileAssociations.put( jsonObject );
			}
		}
		return jarrFileAssociations;
	}

	public final ArrayList<PageReferenceUpdater> getAssociations() {
		// Returns the live list rather than a copy, so callers that add or remove entries change
		// what importAssociatedFiles sees.
		return associations;
	}
	
	/**
	 * Asks the user to import the first pending associated file.
	 */
	public final void importAssociatedFiles() {
		if ( associations.size() > 0 ) {
			PageReferenceUpdater myAssociation = associations.get( 0 );
			if ( myAssociation != null ) {
				File f = new File( myAssociation.getPath() );
				// The existence check runs on the calling thread, but the dialogs are built later
				// on the JavaFX application thread through runLater, so this method returns before
				// the user answers.
				if ( f.exists() ) {

					Platform.runLater( () -> {
						ConfirmAlert confirm = new ConfirmAlert( Messages.a( "Import.general_msg_do_you_want_to_import_asset", myAssociation.getType().getLabel(), f.getName() )
																, true );
						if ( confirm.confirm() ) {
							// Only TPZ, TPP and TPE have an import path; TPB, TPF, TPI and any
							// other type reach default, which reports the extension as
							// unsupported.
							switch ( myAssociation.getType() ) {
								case TPZ:
									FolderPickerStage fp = new FolderPickerStage( 300, 400, new File( myAssociation.getPath() ), new FolderPickerListener() {
										@Override
										public final void onCancel() {
											Logger.getInstance().info( "System", "Tried to import associated file but failed: User canceled operation." );
										}
	
										@Override
										public final void onResult( ImportResult i ) {
											// Codes 0 and 99 open the result view with a success
											// message, 1 and 2 show error alerts, and any other
											// code gives no feedback because there is no default
											// case.
											switch ( i.getCode() ) {
												case 1: {
													AlertHelper.showAlert( Messages.a( "MainFrame.Message_cannot_import_file_unknown_error" ) );
													break;
												}
												case 0: {
													showResult( Messages.a( "MainFrame.Message_import_success" ), i );
													break;
												}
												case 99: {
													showResult( Messages.a( "MainFrame.Message_import_success_but_renamed" ), i );
													break;
												}
												case 2: {
													AlertHelper.showAlert( Messages.a( "MainFrame.Message_cannot_import_file_contains_existing_pages" ) );
													break;
												}
											}
										}
										
										private void showResult( String message, ImportResult importResult ) {
											DesktopUtils.showImportResult( message
																 , importResult
																 , MainStage.instance
																 , null);
										}
									});
								
									// initOwner has to come before show, because JavaFX rejects
									// setting the owner of a stage that is already showing.
									fp.setX( MainStage.instance.getX() + 330 );
									fp.setY( MainStage.instance.getY() + 138 );
									
									fp.initOwner( MainStage.instance );
									fp.show();
									break;
									
								case TPP:
									DialogContent content = DialogFactory.create( -1 );
									content.message = Messages.a( "ProUpgrade.msg_use_plugin_needs_pro" );
									
									// Only a confirmed answer opens the upgrade stage with the
									// file; any other value ends this branch.
									int value = DialogHelper.show( 2, content, true, true );
									if( value == DialogHelper.CONFIRMED ) {
										
										ProUpgradeStage pus = new ProUpgradeStage( MainStage.instance, new File( myAssociation.getPath() ) );
										pus.show();
										
									}
									break;
									
								case TPE:
									AssetImporter.getInstance().importAsset( new File( myAssociation.getPath() ), "" );
									break;
								default:
									AlertHelper.showAlert( "The extension " + myAssociation.getType().getExtension().toUpperCase() + " is not yet implemented for import through file association." );
									Logger.getInstance().error( "System", "Tried to import associated file but failed: File Type is not yet implemented for File Association Importing." );
							}
						}
						else {
							Logger.getInstance().info( "System", "Tried to import associated file but failed: User canceled operation." );
						}
						// Runs after every branch and after a declined confirmation, so the entry
						// is consumed whether or not anything was imported, and a later call
						// offers the next file.
						associations.remove( myAssociation );
					});
				}
				else {
					Logger.getInstance().error( "System", "Tried to import associated file but file does not exist: " + f.getAbsolutePath() );
					// A missing file is dropped without asking, so its stale path does not stay at
					// the head of the list.
					associations.remove( myAssociation );
				}
			}
			else {
				Logger.getInstance().error( "System", "Tried to import associated file but failed: object is null." );
			}
		}
	}

	/**
	 * Registers the file extension in the Windows registry so it opens with the application
	 * and shows the page icon.
	 * 
	 * @param extension
	 */
	@SuppressWarnings("deprecation")
	public static void registerFileExtension( String extension ) {

		// The executable is resolved under basePath while the icon comes from appPath, so the two
		// can sit in different folders.
		String exePath = MainJavaFXApp.basePath + File.separator + "TouchPortal.exe";
		String icoPath = MainJavaFXApp.appPath + File.separator + "page.ico";
		
		Process p;
		String operation_add = null;
		String operation_val = null;

		try {
			// The extension is passed without its dot, which is added here; for tpz the key ends
			// in FileExts\.tpz\UserChoice. Each of the four commands sits in its own try, so one
			// that fails to start is logged and the rest still run, and /f overwrites existing
			// values without prompting.
			operation_add = "cmd /c reg add \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\." + extension + "\\UserChoice\" /ve /t REG_SZ /d \"TouchPortal\" /f";
			// Nothing waits for the process to finish; its output and error streams go to
			// StreamLogger threads tagged LOG and ERROR.
			p = Runtime.getRuntime().exec(operation_add);
			new StreamLogger(p.getInputStream(), "LOG  ", "System").start();
			new StreamLogger(p.getErrorStream(), "ERROR", "System").start();
		}
		catch (Exception e1) {
			Logger.getInstance().error("System", "Failed to add file asssociation core: " + e1.getMessage() );
		}
		
		try {
			operation_add = "cmd /c reg add \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\." + extension + "\\UserChoice\" /v \"Progid\" /t REG_SZ /d \"TouchPortal\" /f";
			p = Runtime.getRuntime().exec(operation_add);
			new StreamLogger(p.getInputStream(), "LOG  ", "System").start();
			new StreamLogger(p.getErrorStream(), "ERROR", "System").start();
		}
		catch (Exception e1) {
			Logger.getInstance().error("System", "Failed to add file asssociation prog id: " + e1.getMessage() );
		}

		try {
			// The open command is the quoted executable path followed by a quoted %1, which
			// Windows replaces with the opened file's path.
			operation_val = "cmd /c reg add \"HKEY_CURRENT_USER\\Software\\Classes\\TouchPortal\\shell\\open\\command\" /ve /t REG_SZ /d \"\"" + exePath + "\" \"%1\"\" /f";
			p = Runtime.getRuntime().exec(operation_val);
			new StreamLogger(p.getInputStream(), "LOG  ", "System").start();
			new StreamLogger(p.getErrorStream(), "ERROR", "System").start();
		}
		catch (Exception e1) {
			Logger.getInstance().error("System", "Failed to add file asssociation path: " + e1.getMessage() );
		}
		
		try {
			// The suffix ,0 after the quoted icon path selects the first icon in that file.
			operation_val = "cmd /c reg add \"HKEY_CURRENT_USER\\Software\\Classes\\." + extension + "\" /v \"DefaultIcon\" /t REG_SZ /d \"\\\"" + icoPath + "\\\",0\" /f";
			p = Runtime.getRuntime().exec(operation_val);
			new StreamLogger(p.getInputStream(), "LOG  ", "System").start();
			new StreamLogger(p.getErrorStream(), "ERROR", "System").start();
		}
		catch (Exception e1) {
			Logger.getInstance().error("System", "Failed to add file asssociation ico: " + e1.getMessage() );
		}
	}
}
