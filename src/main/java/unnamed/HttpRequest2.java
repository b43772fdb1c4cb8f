/*
 * Read-only view of an outgoing Ktor request, giving its method, URL, attributes and headers, plus
 * the coroutine context it runs under.
 */
package unnamed;

import io.ktor.http.HttpMessage;
import io.ktor.http.HttpMethod;
import io.ktor.http.Url;
import io.ktor.util.Attributes;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public interface HttpRequest2 extends HttpMessage, CoroutineScope {
    @Override
    CoroutineContext getCoroutineContext();
    Attributes getAttributes();
    HttpMethod getMethod();
    Url getUrl();
}
