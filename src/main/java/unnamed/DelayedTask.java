/*
 * Sleeps for the given number of milliseconds on whatever thread runs it, then calls clearBusy on
 * the target. An interrupt skips clearBusy, and the parent argument is not kept.
 */
package unnamed;

final class DelayedTask implements Runnable {
    private ChatController target;
	private int delayMillis;

	DelayedTask(ChatController parent, int delayMillis, ChatController target) {
		this.delayMillis = delayMillis;
		this.target = target;
	}
	
	public final void run() {
		try {
			Thread.sleep(this.delayMillis);
            this.target.clearBusy();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
