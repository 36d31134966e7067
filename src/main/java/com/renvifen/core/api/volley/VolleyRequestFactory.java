/*
 * Turns an APIRequest plus a typed response handler into a Volley request that parses replies with
 * the supplied Gson instance. build creates an anonymous VolleyRequest. Its parseNetworkResponse
 * decodes the body as UTF-8 and hands it to the handler's parse method. Replies under status 400
 * are delivered through deliverResponse. The rest become VolleyApiError values routed to a
 * VolleyErrorListener built from the same handler and Gson. When the request carries a file,
 * buildMultipartEntity wraps it in a form-data body once, and getBody and getBodyContentType both
 * read that one Multipart so the payload and its header agree.
 */
package com.renvifen.core.api.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.mimecraft.Multipart;
import com.squareup.mimecraft.Part;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.RenviFenRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Factory for building VolleyRequest objects.  Takes into account the custom
 * serialization of data, calling the onComplete handler in the response handler.
 */
public class VolleyRequestFactory<T> {

    private static final String TAG = VolleyRequestFactory.class.getCanonicalName();
    /**
     * Charset used to decode every response body into the JSON string given to the handler.
     */
    private static final String ENCODING = "UTF-8";
    /**
     * Passed both to the handler's parse method and to the error listener, so the success and
     * error paths share one Gson configuration.
     */
    private Gson mDeserializer;

    public VolleyRequestFactory(Gson deserializer) {
        mDeserializer = deserializer;
    }

    /**
     * Build a VolleyRequest with the proper response parsing
     * and error handling
     */
    public VolleyRequest<APIResponse<T>> build(APIRequest request,
                                              final TypedAsyncHttpResponseHandler<T> responseHandler) {

        // Built once per request and captured by the anonymous subclass; null when the request has
        // no file, which switches getBody and getBodyContentType to their JSON defaults.
        final Multipart multipart = buildMultipartEntity(request.getFile());

        VolleyRequest<APIResponse<T>> req = new VolleyRequest<APIResponse<T>>(request,
                new VolleyErrorListener<T>(responseHandler, mDeserializer)) {

            @Override
            protected Response<APIResponse<T>> parseNetworkResponse(NetworkResponse response) {
                // Charset, JSON, illegal-state and RenviFenRuntimeException failures during
                // decoding or parsing are each reported as a ParseError instead of escaping from
                // the parse step.
                try {
                    String jsonString = new String(response.data, ENCODING);

                    // The body is parsed before the status is checked, so error replies are also
                    // turned into an APIResponse that the VolleyApiError can carry.
                    APIResponse<T> apiResponse = responseHandler.parse(jsonString, mDeserializer);
                    // Status codes below 400 count as success: for example, 201 is stored on the
                    // response, while 404 or 500 take the error branch.
                    if (response.statusCode < 400) {
                        Timber.d(jsonString);
                        apiResponse.setStatusCode(response.statusCode);
                        return Response.success(apiResponse, new Cache.Entry());
                    } else {
                        Timber.e(jsonString);
                        VolleyApiError error = new VolleyApiError(apiResponse);
                        error.setStatusCode(response.statusCode);
                        // Attaching the raw NetworkResponse keeps the status and headers available
                        // to whatever handles the error.
                        error.networkResponse = response;
                        return Response.error(error);
                    }
                } catch (UnsupportedCharsetException e) {
                    return Response.error(new ParseError(e));
                } catch (IllegalCharsetNameException e) {
                    return Response.error(new ParseError(e));
                } catch (JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                } catch (IllegalStateException e) {
                    return Response.error(new ParseError(e));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (RenviFenRuntimeException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(APIResponse<T> response) {
                // Runs after a successful parse: the handler's onSuccess sees the status code set
                // in parseNetworkResponse, then the completion listener fires, so
                // getOnCompleteListener must return a listener here.
                responseHandler.onSuccess(response.getStatusCode(), response);
                responseHandler.getOnCompleteListener().onSuccess();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (multipart != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
                        // The whole multipart body, file contents included, is written into
                        // memory, so the byte array grows with the file size.
                        multipart.writeBodyTo(bos);
                    } catch (IOException e) {
                        Timber.e(e, "IOException writing to ByteArrayOutputStream");
                        // getBody may only throw AuthFailureError, so the IOException is wrapped
                        // in an unchecked exception.
                        throw new RuntimeException("Unable to write multipart body", e);
                    }
                    return bos.toByteArray();
                } else {
                    return super.getBody();
                }
            }

            @Override
            public String getBodyContentType() {
                // With a file, the header comes from the same Multipart that wrote the body,
                // keeping the two matched; otherwise the body is labelled as JSON.
                return (multipart != null) ?
                        multipart.getHeaders().get("Content-Type") :
                        "application/json";
            }
        };

        return req;
    }

    private Multipart buildMultipartEntity(File mFilePart) {
        if (mFilePart == null) {
            return null;
        }

        String fileType = getImageMimeType(mFilePart);

        // The form field is always named picture, and the filename is the file's own name.
        Part.Builder part = new Part.Builder()
                .contentDisposition("form-data; name=\"picture\"; filename=\""
                        + mFilePart.getName() + "\"")
                .body(mFilePart);

        // Files other than jpeg or png get no content type on the part.
        if (fileType != null) {
            part.contentType(fileType);
        }

        return new Multipart.Builder()
                .addPart(part.build())
                .type(Multipart.Type.FORM)
                .build();
    }

    /**
     * Returns the mime content type corresponding to the extension for an image file, if it is either jpeg or png.
     *
     * @param file A file that is an image
     * @return The mime content type or null if otherwise
     */
    @Nullable
    private static String getImageMimeType(File file) {
        String fileExtension = file.getName();
        String fileType = null;
        // Names under two characters never get a type.
        if (fileExtension.length() >= 2) {
            int pos = fileExtension.lastIndexOf(".");
            // A name ending in a dot yields null; a name with no dot has pos -1, so the whole name
            // is compared.
            if (pos != fileExtension.length() - 1) {
                // Example: Photo.JPG gives pos 5, the substring JPG lowercases to jpg, and the
                // result is image/jpeg.
                fileExtension = fileExtension.substring(pos + 1).toLowerCase();
                if ("jpeg".equals(fileExtension) || "jpg".equals(fileExtension)) {
                    fileType = "image/jpeg";
                } else if ("png".equals(fileExtension)) {
                    fileType = "image/png";
                }
            }
        }
        return fileType;
    }
}
