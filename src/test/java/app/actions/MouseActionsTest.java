/*
 * Checks the mouse move and click actions with the real pointer. Moves are checked by polling the
 * pointer position, clicks by a small undecorated JavaFX window that records where it was clicked,
 * and the low-level click method by collecting the events it posts on the shared event bus. Each
 * action runs as a copy rebuilt from its serialized form.
 */
package app.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.TestData;
import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.dialogs2.ActionRunner;
import app.core.model.ActionContext;
import app.core.states.StateRegistry;
import app.plugins.input.events.MouseClickEvent;
import app.state.EventBusHolder;

import com.google.common.eventbus.Subscribe;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MouseActionsTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestData.useTempDataFolder();
		TestData.startFx();
	}

	private static void run(Action action) {
		ActionRunner.run(List.of(ActionFactory.create(action.serialize())), null, new ActionContext());
	}

	private static Point pointer() {
		return MouseInfo.getPointerInfo().getLocation();
	}

	private static void awaitPointer(int x, int y) throws InterruptedException {
		Point expected = new Point(x, y);
		// Polls at most 50 times, 100 ms apart, about five seconds, before the final assert
		// reports the position.
		for (int i = 0; i < 50 && !expected.equals(pointer()); i++) {
			Thread.sleep(100);
		}
		assertEquals(expected, pointer());
	}

	@Test
	void movesThePointerToAPointAndByAnOffset() throws Exception {
		StateRegistry.getInstance().setState("mouse.x", "120");
		MoveMouseAction to = new MoveMouseAction();
		to.setParameter("kX", "${value:mouse.x}");
		to.setParameter("kY", "80");
		run(to);
		awaitPointer(120, 80);

		MoveMouseAction by = new MoveMouseAction();
		by.setParameter("kX", "15");
		by.setParameter("kY", "-10");
		by.setParameter("kM", 1);
		run(by);
		awaitPointer(135, 70);
	}

	@Test
	void clickPressesAtItsLocationAndPutsThePointerBack() throws Exception {
		BlockingQueue<Point> clicks = new LinkedBlockingQueue<>();
		CountDownLatch hovered = new CountDownLatch(1);
		Stage stage = TestData.onFx(() -> {
			Pane root = new Pane();
			root.setOnMouseMoved(e -> hovered.countDown());
			root.setOnMouseClicked(e -> clicks.add(new Point((int) e.getScreenX(), (int) e.getScreenY())));
			Stage window = new Stage(StageStyle.UNDECORATED);
			window.setScene(new Scene(root, 150, 150));
			window.setX(200);
			window.setY(200);
			window.show();
			return window;
		});
		try {
			Robot robot = new Robot();
			// Nudges the pointer between x 270 and 271, inside the window placed at (200, 200)
			// with size 150, until JavaFX reports a move, so the window is taking mouse input
			// before the click.
			for (int i = 0; i < 50 && hovered.getCount() > 0; i++) {
				robot.mouseMove(270 + i % 2, 270);
				hovered.await(100, TimeUnit.MILLISECONDS);
			}
			// Parks the pointer outside the window so the test can see it put back after the
			// click.
			robot.mouseMove(50, 50);
			awaitPointer(50, 50);

			MouseClickAction click = new MouseClickAction();
			click.setLocation(new Point(260, 280));
			click.setMouseButton(InputEvent.BUTTON1_DOWN_MASK);
			run(click);

			// The handler records screen coordinates, so the click must land exactly at (260,
			// 280).
			assertEquals(new Point(260, 280), clicks.poll(5, TimeUnit.SECONDS));
			awaitPointer(50, 50);
		} finally {
			TestData.onFx(() -> {
				stage.close();
				return null;
			});
		}
	}

	/**
	 * Collects every MouseClickEvent posted while registered.
	 */
	public static final class Clicks {
		final List<MouseClickEvent> posted = new ArrayList<>();

		@Subscribe
		public void on(MouseClickEvent event) {
			posted.add(event);
		}
	}

	@Test
	void lowLevelMethodPostsTheClickTypeOfTheButton() {
		Clicks clicks = new Clicks();
		EventBusHolder.getBus().register(clicks);
		try {
			run(lowLevelClick(InputEvent.BUTTON3_DOWN_MASK));
			run(lowLevelClick(99));
		} finally {
			EventBusHolder.getBus().unregister(clicks);
		}

		// The test expects button 3's mask to post type 3 and the unknown button 99 to post type
		// 9.
		assertEquals(List.of(3, 9), clicks.posted.stream().map(MouseClickEvent::getType).toList());
		assertEquals(new Point(40, 60), new Point(clicks.posted.get(0).getX(), clicks.posted.get(0).getY()));
	}

	private static MouseClickAction lowLevelClick(int button) {
		MouseClickAction click = new MouseClickAction();
		click.setMethod(2);
		click.setMouseButton(button);
		click.setLocation(new Point(40, 60));
		return click;
	}
}
