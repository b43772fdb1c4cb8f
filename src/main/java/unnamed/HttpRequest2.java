package unnamed;

/**
 * Request view exposing its method, URL, attributes and chain context.
 */
public interface HttpRequest2 extends RequestContract, ActionScope {
    @Override
    ChainContext getChainContext();
    RequestAttributes getAttributes();
    RequestMethod getMethod();
    RequestUrl getUrl();
}
