/*
 * Builds the settings pane of each listed action type twice: once for a fresh instance, and once
 * for a copy rebuilt from its serialized form through ActionFactory.create. So both the default
 * state and the save-and-load path must yield a view. The types are created by reflection, which
 * needs a public no-argument constructor on each one.
 */
package app.core.actions;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.TestData;
import app.action.http.HttpDeleteAction;
import app.action.http.HttpGetAction;
import app.action.http.HttpPatchAction;
import app.action.http.HttpPostAction;
import app.action.http.HttpPutAction;
import app.actions.LowLevelKeyPressAction;
import app.actions.MouseClickAction;
import app.actions.MoveMouseAction;
import app.apple.actions.AppleSystemAction;
import app.apple.actions.SpeechAction;
import app.event.state.OnStateAwarenessChange;
import app.event.state.TextAction;
import app.filechange.action.OnFileChangeAction;
import app.integrations.obvitec.client.actions.SlobsSceneChanged;
import app.integrations.photoshop.actions.PsBrushHardness;
import app.integrations.photoshop.actions.PsBrushRadius;
import app.integrations.photoshop.actions.PsCurrentTool;
import app.integrations.photoshop.actions.PsLayerLocked;
import app.integrations.photoshop.actions.PsLayerVisibility;
import app.modules.actions.file.FileLineCountAction;
import app.modules.actions.file.IfFileAction;
import app.modules.actions.file.RemoveLineAction;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ActionViewsTest {

	@BeforeAll
	static void dataFolder() throws Exception {
		TestData.useTempDataFolder();
	}

	@Test
	void everyNewActionBuildsItsSettingsPane() throws Exception {
		// Twenty-two action types are covered, and a new type is only checked once its class is
		// added to this list.
		for (Class<? extends Action> type : List.of(HttpGetAction.class, HttpPostAction.class, HttpPutAction.class, HttpPatchAction.class,
				HttpDeleteAction.class, MouseClickAction.class, LowLevelKeyPressAction.class, MoveMouseAction.class, AppleSystemAction.class,
				SpeechAction.class, IfFileAction.class, OnFileChangeAction.class, OnStateAwarenessChange.class, FileLineCountAction.class,
				RemoveLineAction.class, PsCurrentTool.class, PsBrushRadius.class, PsBrushHardness.class, PsLayerVisibility.class,
				PsLayerLocked.class, SlobsSceneChanged.class, TextAction.class)) {
			TestData.onFx(() -> {
				// getConstructor throws for a type without a public no-argument constructor, which
				// fails the test for that type.
				Action action = type.getConstructor().newInstance();
				// Every assertion message is the type's simple name, so a failure names the action
				// whose pane or copy is missing.
				assertNotNull(action.buildView(400, 2, 2, 10, 10), type.getSimpleName());
				// serialize followed by ActionFactory.create is the round trip that saved actions
				// take. A null copy means the factory could not rebuild the serialized type.
				Action copy = ActionFactory.create(action.serialize());
				assertNotNull(copy, type.getSimpleName());
				assertNotNull(copy.buildView(400, 2, 2, 10, 10), type.getSimpleName());
				return null;
			});
		}
	}
}
