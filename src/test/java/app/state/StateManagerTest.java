package app.state;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.TestData;
import app.core.states.MuteState;
import app.core.states.StateRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StateManagerTest {

	@BeforeAll
	static void dataFolder() throws Exception {
		TestData.useTempDataFolder();
	}

	@Test
	void replacesStateValuesAndInlineVariables() {
		StateRegistry.getInstance().setState("test.count", "42");
		StateRegistry.getInstance().setState(MuteState.FIRST_INLINE_VARIABLE.id, "first");

		assertEquals("count=42, inline=first",
				StateManager.replaceVariables("count=${value:test.count}, inline=${inline:1}", null));
	}

	@Test
	void leavesUnknownStatesAndEmptiesMissingChatLines() {
		assertEquals("${value:no.such.state}", StateManager.replaceVariables("${value:no.such.state}", null));
		assertEquals("chat=", StateManager.replaceVariables("chat=${twitch-chat1}", null));
	}
}
