package unnamed;

// This class periodically makes sure that the client is alive
// by checking with the server if it can.
public final class AliveChecker implements Runnable
{
	/**
	 * Volatile so a stop() call from another thread ends the loop in run().
	 */
	private volatile boolean running = false;
	private Thread thread;
	private ChatThread connection;

	public AliveChecker(ChatController game, ChatThread connection)
	{
		this.connection = connection;
		thread = new Thread(this);
		thread.start();
	}

	public final void run()
	{
		running = true;

		while (running)
		{
			if (connection.isRunning())
			{
				try
				{
					Thread.sleep(1000L);
				}
				catch (InterruptedException ex)
				{

				}
				// Sent about once a second while connected.
				connection.send("#ALIVE?#");
			}
		}
	}

	/**
	 * Only clears the flag; run() exits at its next loop check.
	 */
	final void stop()
	{
		running = false;
	}
}
