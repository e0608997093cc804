/*
 * Listens on the event bus for bindings and state changes, tests each global event's trigger
 * action against each one, and runs the matching event's actions in the background. A timestamp
 * kept per event id decides whether the trigger actions or the cooldown actions run. Events with a
 * non-negative queue lane share one single-thread executor per lane, so their runs happen one
 * after another.
 */
package app.gui.events;

import app.core.actions.Action;
import app.core.binding.Binding;
import app.core.dialogs2.ActionRunner;
import app.core.filewatch.FileWatcherManager;
import app.core.logging.Logger;
import app.core.model.ActionContext;
import app.core.state.StateEvent;
import app.core.states.events.StateChangeEvent;
import app.flows.events.GlobalEvent;
import app.state.EventBusHolder;

import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GlobalEventsScheduler {
	private static GlobalEventsScheduler instance;

	/**
	 * One daemon single-thread executor per lane number, created on first use and kept afterwards.
	 */
	private final Map<Integer, ExecutorService> lanes = new ConcurrentHashMap<>();
	/**
	 * Start time of the last trigger run, keyed by event id; cooldown runs do not update it.
	 */
	private final Map<Integer, Long> lastRuns = new ConcurrentHashMap<>();

	private GlobalEventsScheduler() {
	}

	/**
	 * Only the first call creates and registers the instance and starts watching each event's
	 * file; later calls do nothing.
	 */
	public static synchronized void start() {
		if (instance == null) {
			instance = new GlobalEventsScheduler();
			EventBusHolder.getBus().register(instance);
			FileWatcherManager.getInstance();
			GlobalEvent.getAll().forEach(GlobalEvent::watchFile);
			Logger.getInstance().log("Global Events", "Global events scheduler started");
		}
	}

	@Subscribe
	public void onBinding(Binding binding) {
		for (GlobalEvent event : GlobalEvent.getAll()) {
			Action trigger = event.getEventAction();
			// An event fires only when its trigger evaluates to exactly 1; events without a
			// trigger action are skipped.
			if (trigger != null && trigger.evaluate(binding, null, -1, -1, new ActionContext(), null) == 1) {
				fire(event);
			}
		}
	}

	@Subscribe
	public void onStateChange(StateChangeEvent change) {
		// A state change is wrapped as a StateEvent and tested on the same path as a binding.
		onBinding(new StateEvent(change.getStateId(), change.getValue()));
	}

	private void fire(GlobalEvent event) {
		long now = System.currentTimeMillis();
		Long last = lastRuns.get(event.getId());
		// With a cooldown of 5000 ms and a last run at 10000, a fire at 13000 runs the cooldown
		// actions and keeps the timestamp, and a fire at 16000 runs the trigger actions and resets
		// it.
		boolean coolingDown = last != null && now - last < event.getCooldown();
		if (!coolingDown) {
			lastRuns.put(event.getId(), now);
		}
		List<Action> actions = coolingDown ? event.getCooldownActions() : event.getTriggerActions();
		// An empty action list ends the call silently, after the timestamp has already been
		// updated.
		if (actions == null || actions.isEmpty()) {
			return;
		}
		Logger.getInstance().log("Global Events", "Running " + (coolingDown ? "cooldown" : "trigger") + " actions of '" + event.getName() + "'");
		Runnable run = () -> ActionRunner.run(actions, null, new ActionContext());
		// A negative lane gives each run its own daemon thread, so runs of that event may overlap.
		if (event.getQueueLane() < 0) {
			Thread thread = new Thread(run, "Global event " + event.getName());
			thread.setDaemon(true);
			thread.start();
		} else {
			lanes.computeIfAbsent(event.getQueueLane(), lane -> Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r, "Global event lane " + lane);
				thread.setDaemon(true);
				return thread;
			})).execute(run);
		}
	}
}
