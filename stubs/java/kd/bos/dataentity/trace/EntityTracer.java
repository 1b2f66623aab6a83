/* Stand-in for the platform's tracer: opens a span that reports to java.util.logging. */
package kd.bos.dataentity.trace;

public class EntityTracer {
	public static EntityTraceSpan create(String type, String name) {
		return new EntityTraceSpan(type + ":" + name);
	}
}
