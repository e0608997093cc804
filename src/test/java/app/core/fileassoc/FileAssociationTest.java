/*
 * Checks that FileAssociation queues a path whose file type it knows and refuses one it does not.
 * Sizes are counted from the list length before the calls, because the instance is shared.
 */
package app.core.fileassoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.state.PageReferenceUpdater;

import org.junit.jupiter.api.Test;

class FileAssociationTest {

	@Test
	void queuesKnownFileArgumentsAndRefusesOthers() throws Exception {
		TestData.useTempDataFolder();
		FileAssociation association = FileAssociation.getInstance();
		int before = association.getAssociations().size();

		// The upper-case extension is accepted and typed as TPZ, and the queued path keeps its
		// space.
		assertTrue(association.addAssociation("/tmp/My Pages.TPZ"));
		assertFalse(association.addAssociation("/tmp/notes.txt"));

		assertEquals(before + 1, association.getAssociations().size());
		PageReferenceUpdater queued = association.getAssociations().get(before);
		assertEquals("/tmp/My Pages.TPZ", queued.getPath());
		assertEquals(FileType.TPZ, queued.getType());
	}
}
