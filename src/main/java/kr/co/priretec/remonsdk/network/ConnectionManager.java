package kr.co.priretec.remonsdk.network;

import java.util.ArrayList;

/**
 * 연결을 백그라운드 스레드에서 실행한다. 동시에 MAX_CONNECTIONS 개까지 실행하고 나머지는 대기열에 둔다.
 */
public class ConnectionManager {
	private static final int MAX_CONNECTIONS = 5;

	private static ConnectionManager instance = null;

	private final ArrayList<Runnable> active = new ArrayList<Runnable>();
	private final ArrayList<Runnable> queue = new ArrayList<Runnable>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public synchronized void push(Runnable runnable) {
		queue.add(runnable);
		if (active.size() < MAX_CONNECTIONS) {
			startNext();
		}
	}

	/**
	 * 끝난 연결을 빼고 대기 중인 다음 연결을 시작한다.
	 */
	public synchronized void didComplete(Runnable runnable) {
		active.remove(runnable);
		startNext();
	}

	/**
	 * 아직 시작하지 않은 연결을 모두 버린다.
	 */
	public synchronized void cancel() {
		queue.clear();
	}

	private void startNext() {
		if (!queue.isEmpty()) {
			Runnable runnable = queue.remove(0);
			active.add(runnable);
			new Thread(runnable).start();
		}
	}
}
