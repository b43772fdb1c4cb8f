/*
 * Base for rules that carry a nullable priority and a tag, leaving handle to subclasses.
 */
package unnamed;

public abstract class ProcessingRule {
    public abstract ProcessingResult handle(Object input, String options);
    public final Integer priority;
    public final String tag;

    public ProcessingRule(Integer priority, String tag) {
        this.priority = priority;
        this.tag = tag;
    }
}
