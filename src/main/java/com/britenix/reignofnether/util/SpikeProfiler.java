package com.britenix.reignofnether.util;

import com.britenix.reignofnether.ReignOfNether;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sampling profiler for spikes: every few ms it samples the stacks of the render
 * thread and the server thread, and when a frame or tick takes longer than a
 * threshold it logs what the thread was doing during it.
 */
public class SpikeProfiler {

	private static final int SAMPLE_MS = 8;
	/**
	 * 600 samples at 8 ms each is about 4.8 s, so a spike longer than that is reported from its
	 * most recent part only.
	 */
	private static final int KEEP = 600; // ~4.8s of history
	private static final long FRAME_SPIKE_MS = 120;
	private static final long TICK_SPIKE_MS = 110;
	private static final long REPORT_GAP_MS = 2500; // one report every 2.5s, not every frame
	private static final int MAX_REPORTS = 60; // total reports per session

	private static final class Sample {
		final long at;
		final StackTraceElement[] stack;
		Sample(long at, StackTraceElement[] stack) { this.at = at; this.stack = stack; }
	}

	private static final class Watched {
		final String label;
		volatile Thread thread;
		final ArrayDeque<Sample> samples = new ArrayDeque<>();
		long startedAt;
		long lastReport;

		Watched(String label) { this.label = label; }
	}

	private static final Watched RENDER = new Watched("frame");
	private static final Watched SERVER = new Watched("server tick");
	private static int reports = 0;
	private static boolean started = false;

	/** Starts the sampler thread once. */
	private static synchronized void ensureStarted() {
		if (started) return;
		started = true;
		Thread t = new Thread(SpikeProfiler::run, "RoN spike profiler");
		t.setDaemon(true);
		// Maximum priority helps keep the sample timing close to SAMPLE_MS while the watched
		// threads are busy.
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

	private static void run() {
		while (true) {
			try {
				Thread.sleep(SAMPLE_MS);
				sample(RENDER);
				sample(SERVER);
			} catch (InterruptedException e) {
				return;
			} catch (Throwable ignored) {
				// the profiler never takes the game down with it
			}
		}
	}

	private static void sample(Watched w) {
		Thread t = w.thread;
		if (t == null || !t.isAlive()) return; // not registered yet, or the thread has ended
		// The stack is taken outside the lock so a slow capture does not block a report.
		StackTraceElement[] stack = t.getStackTrace();
		// Sampling runs on the profiler thread while report() runs on the game thread, so both
		// lock the deque.
		synchronized (w.samples) {
			w.samples.addLast(new Sample(System.currentTimeMillis(), stack));
			while (w.samples.size() > KEEP) w.samples.removeFirst();
		}
	}

	public static void frameStart() {
		// Only the first calling thread becomes the render thread, and it is never replaced.
		if (RENDER.thread == null) {
			RENDER.thread = Thread.currentThread();
			ensureStarted();
		}
	}

	public static void frameEnd() {
		end(RENDER, FRAME_SPIKE_MS);
		// Setting the start at the end of a frame makes each measurement cover the whole time
		// between two frameEnd calls.
		RENDER.startedAt = System.currentTimeMillis();
	}

	public static void tickStart() {
		// The server thread is replaced whenever a different thread ticks, for example when a new
		// integrated server starts.
		if (SERVER.thread != Thread.currentThread()) {
			SERVER.thread = Thread.currentThread();
			ensureStarted();
		}
		SERVER.startedAt = System.currentTimeMillis();
	}

	public static void tickEnd() {
		end(SERVER, TICK_SPIKE_MS);
	}

	private static void end(Watched w, long threshold) {
		long start = w.startedAt;
		// Zero means no start has been recorded yet, so the first frameEnd only sets the start and
		// never reports.
		if (start == 0) return;
		long now = System.currentTimeMillis();
		long took = now - start;
		if (took < threshold) return;
		if (now - w.lastReport < REPORT_GAP_MS) return;
		// reports is shared by both threads without a lock, so the limit of 60 may be passed by a
		// small amount.
		if (reports >= MAX_REPORTS) return;
		w.lastReport = now;
		reports++;
		report(w, start, now, took);
	}

	/**
	 * Logs how busy the server thread was over the last {@code ms} milliseconds
	 * and where it spent that time.
	 */
	public static void reportServerLoad(long ms, String label) {
		long now = System.currentTimeMillis();
		// only count samples where the thread was running, not parked, sleeping or waiting
		List<Sample> in = new ArrayList<>();
		int all = 0;
		synchronized (SERVER.samples) {
			for (Sample s : SERVER.samples) {
				if (s.at < now - ms) continue;
				all++;
				// The top frame decides whether a sample counts as waiting, and empty stacks are
				// dropped as well.
				if (s.stack.length == 0 || isWaiting(s.stack[0])) continue;
				in.add(s);
			}
		}
		Map<String, Integer> byPlace = new HashMap<>();
		for (Sample s : in) byPlace.merge(place(s.stack), 1, Integer::sum);
		List<Map.Entry<String, Integer>> top = new ArrayList<>(byPlace.entrySet());
		// Sorts by count, largest first. Subtraction is safe here because counts are small
		// positive numbers.
		top.sort((a, b) -> b.getValue() - a.getValue());
		StringBuilder sb = new StringBuilder();
		sb.append("[RoN load] ").append(label).append(": server busy ").append(in.size())
			.append(" of ").append(all).append(" samples");
		for (int i = 0; i < Math.min(8, top.size()); i++) {
			// Percentages are of busy samples only, for example 12 of 40 busy samples shows 30%.
			// Integer division rounds down, and max(1, …) avoids dividing by zero.
			sb.append("\n    ").append(top.get(i).getValue() * 100 / Math.max(1, in.size())).append("% ").append(top.get(i).getKey());
		}
		ReignOfNether.LOGGER.info(sb.toString());
	}

	private static boolean isWaiting(StackTraceElement top) {
		String m = top.getMethodName();
		return m.equals("park") || m.equals("parkNanos") || m.equals("sleep") || m.equals("wait") || m.equals("sleep0");
	}

	private static void report(Watched w, long from, long to, long took) {
		List<Sample> in = new ArrayList<>();
		synchronized (w.samples) {
			for (Sample s : w.samples) {
				// Only samples taken inside the measured window [from, to] count toward this
				// spike.
				if (s.at < from || s.at > to) continue;
				in.add(s);
			}
		}
		Map<String, Integer> byPlace = new HashMap<>();
		Map<String, StackTraceElement[]> example = new HashMap<>();
		for (Sample s : in) {
			String key = place(s.stack);
			byPlace.merge(key, 1, Integer::sum);
			example.putIfAbsent(key, s.stack);
		}
		List<Map.Entry<String, Integer>> top = new ArrayList<>(byPlace.entrySet());
		top.sort((a, b) -> b.getValue() - a.getValue());

		StringBuilder sb = new StringBuilder();
		sb.append("[RoN spike] ").append(w.label).append(" took ").append(took)
			.append(" ms, ").append(in.size()).append(" samples:");
		for (int i = 0; i < Math.min(4, top.size()); i++) {
			Map.Entry<String, Integer> e = top.get(i);
			sb.append("\n    ").append(e.getValue() * 100 / Math.max(1, in.size())).append("% ").append(e.getKey());
			if (i == 0) {
				// an example stack for the top place
				StackTraceElement[] st = example.get(e.getKey());
				// The example stack is limited to its top 10 frames to keep the log line short.
				for (int k = 0; k < Math.min(10, st.length); k++) {
					sb.append("\n        at ").append(st[k]);
				}
			}
		}
		ReignOfNether.LOGGER.warn(sb.toString());
	}

	/** Innermost mod frame with its line, plus the topmost frame; the topmost frame alone if no mod frame is on the stack. */
	private static String place(StackTraceElement[] stack) {
		if (stack.length == 0) return "?";
		for (StackTraceElement e : stack) {
			// The loop scans from the top of the stack, so the first mod frame found is the
			// innermost one.
			if (e.getClassName().startsWith("com.britenix")) {
				return e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1)
					+ "." + e.getMethodName() + ":" + e.getLineNumber()
					+ "  (top: " + shortName(stack[0]) + ")";
			}
		}
		return shortName(stack[0]);
	}

	private static String shortName(StackTraceElement e) {
		return e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1)
			+ "." + e.getMethodName() + ":" + e.getLineNumber();
	}
}
