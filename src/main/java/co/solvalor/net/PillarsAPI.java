/*
 * Fetches the pillars of the user's company, and the benefits of one pillar, with HTTP GET through
 * ManagerConnection. Each answer becomes one call on the caller's HandlerResponseData. A body that
 * parses through JsonParser goes to onSuccessResponse. A body that fails to parse reports NO_DATA.
 * A failed connection reports NO_RESPONSE_WEB_SERVICE.
 */
package co.solvalor.net;

import android.net.Uri;

import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.HandlerResponseData.TypeError;
import co.solvalor.entities.Pillar;
import co.solvalor.entities.PillarBenefit;
import co.solvalor.entities.parser.JsonParser;
import co.solvalor.net.ManagerConnection.ConnectionHandlerResponseBody;

import java.util.List;

import org.json.JSONException;

/**
 * Client of the corporate benefits API: the pillars of a user's company and each pillar's
 * benefits, both looked up by the user's document.
 */
public class PillarsAPI {

    /**
     * Prefix of every request URL. The resource name is appended with no separator, so the value
     * must already end where a path segment begins, for example with a slash.
     */
    private final String baseUrl;

    public PillarsAPI(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void pillars(final HandlerResponseData<List<Pillar>> handler, String dni) {
        // The document is percent-encoded, so a value containing spaces or '&' stays a single
        // query parameter.
        ManagerConnection.get(baseUrl + "pillars?dni=" + Uri.encode(dni), new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                try {
                    handler.onSuccessResponse(JsonParser.parsePillars(response));
                } catch (JSONException e) {
                    // A body that is not the expected JSON is reported as missing data, not as a
                    // connection failure, so the caller can tell the two apart.
                    handler.onErrorResponse(TypeError.NO_DATA);
                }
            }

            @Override
            public void onError(String response) {
                // The error body is dropped; only the kind of failure reaches the handler.
                handler.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        });
    }

    public void benefits(final HandlerResponseData<List<PillarBenefit>> handler, String dni, String pillarId) {
        // Both values are encoded. For dni 30111222 and pillar 5 the request is baseUrl +
        // "benefits?dni=30111222&pillar=5".
        ManagerConnection.get(baseUrl + "benefits?dni=" + Uri.encode(dni) + "&pillar=" + Uri.encode(pillarId),
                new ConnectionHandlerResponseBody() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            handler.onSuccessResponse(JsonParser.parseBenefits(response));
                        } catch (JSONException e) {
                            handler.onErrorResponse(TypeError.NO_DATA);
                        }
                    }

                    @Override
                    public void onError(String response) {
                        handler.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                    }
                });
    }
}
