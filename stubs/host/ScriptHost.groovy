// Stand-in for the script host: sets up the shared Unirest instance the way the host does before a script runs.
package host

import com.zaldaria.hapi.utils.MappingUtils
import io.github.openunirest.http.ObjectMapper
import io.github.openunirest.http.Unirest
import org.apache.http.HttpException
import org.apache.http.HttpHost
import org.apache.http.HttpRequest
import org.apache.http.conn.routing.HttpRoute
import org.apache.http.impl.client.HttpClients
import org.apache.http.impl.conn.DefaultRoutePlanner
import org.apache.http.protocol.HttpContext

class ScriptHost {

    /**
     * Sends every request whose path names no host to the site at baseUrl, which comes from the
     * setting wiki.baseUrl / WIKI_BASE_URL (default the stand-in server on localhost), and maps
     * JSON through MappingUtils.objectMapper.
     */
    static void setUp(String baseUrl = System.getProperty('wiki.baseUrl') ?: System.getenv('WIKI_BASE_URL') ?: 'http://localhost:8090') {
        HttpHost site = HttpHost.create(baseUrl)
        Unirest.setObjectMapper(new ObjectMapper() {
            @Override
            <T> T readValue(String value, Class<T> valueType) {
                MappingUtils.objectMapper.readValue(value, valueType)
            }

            @Override
            String writeValue(Object value) {
                MappingUtils.objectMapper.writeValueAsString(value)
            }
        })
        // set last: setting an option rebuilds Unirest's own client
        Unirest.setHttpClient(HttpClients.custom().setRoutePlanner(new DefaultRoutePlanner(null) {
            @Override
            HttpRoute determineRoute(HttpHost host, HttpRequest request, HttpContext context) throws HttpException {
                super.determineRoute(host ?: site, request, context)
            }
        }).build())
    }
}
