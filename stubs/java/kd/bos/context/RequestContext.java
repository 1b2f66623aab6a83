/* Stand-in for the platform's request context: the current thread's account, set by the host through create. */
package kd.bos.context;

public class RequestContext {
	private static final ThreadLocal<RequestContext> current = new ThreadLocal<>();
	private final String accountId;

	private RequestContext(String accountId) {
		this.accountId = accountId;
	}

	public static RequestContext create(String accountId) {
		current.set(new RequestContext(accountId));
		return current.get();
	}

	public static RequestContext get() {
		return current.get();
	}

	public String getAccountId() {
		return accountId;
	}
}
