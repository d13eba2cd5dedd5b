package unnamed;

/**
 * Thrown when a record store holds no record to read.
 */
public final class StoreException extends Exception {
	public StoreException(String message) {
		super(message);
	}
}
