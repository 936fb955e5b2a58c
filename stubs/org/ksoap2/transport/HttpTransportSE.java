// Small replacement for ksoap2 (not served by any registry here), written from its callers in WebService.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Posts a SOAP 1.1 envelope over HTTP and puts the reply's result text into the envelope. */
public class HttpTransportSE {
    private static final Pattern RESULT = Pattern.compile(
            "<(?:[\\w.-]+:)?(return|[\\w.-]*Result)(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?\\1>", Pattern.DOTALL);
    private static final Pattern EMPTY_RESULT = Pattern.compile(
            "<(?:[\\w.-]+:)?(?:return|[\\w.-]*Result)(?:\\s[^>]*)?/>");
    private static final Pattern FAULT = Pattern.compile(
            "<(?:[\\w.-]+:)?faultstring[^>]*>(.*?)</", Pattern.DOTALL);

    private final String url;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        String request = requestXml((SoapObject) envelope.bodyOut);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : "\"" + soapAction + "\"");
        byte[] body = request.getBytes(StandardCharsets.UTF_8);
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String response = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (in != null) {
            in.close();
        }
        connection.disconnect();
        if (debug) {
            requestDump = request;
            responseDump = response;
        }
        // This version makes call() throw a plain IOException carrying the fault string. ksoap2
        // instead keeps a SoapFault in bodyIn and throws that SoapFault from getResponse().
        Matcher fault = FAULT.matcher(response);
        if (fault.find()) {
            throw new IOException("SOAP fault: " + unescape(fault.group(1)));
        }
        // Only the text of the first element named return or ending in Result is kept, unescaped,
        // as a String. ksoap2 parses the reply body into a SoapObject or SoapPrimitive instead.
        Matcher result = RESULT.matcher(response);
        if (result.find()) {
            envelope.bodyIn = unescape(result.group(2));
        } else if (EMPTY_RESULT.matcher(response).find()) {
            envelope.bodyIn = "";
        } else {
            throw new IOException("HTTP " + status + ": no result in the SOAP reply");
        }
    }

    private static String requestXml(SoapObject operation) {
        StringBuilder xml = new StringBuilder()
                .append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">")
                .append("<v:Header/><v:Body>")
                .append('<').append(operation.getName())
                .append(" xmlns=\"").append(escape(operation.getNamespace())).append("\">");
        for (Map.Entry<String, Object> property : operation.getProperties().entrySet()) {
            String value = property.getValue() == null ? "" : property.getValue().toString();
            xml.append('<').append(property.getKey()).append('>')
                    .append(escape(value))
                    .append("</").append(property.getKey()).append('>');
        }
        return xml.append("</").append(operation.getName()).append('>')
                .append("</v:Body></v:Envelope>").toString();
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String unescape(String text) {
        Matcher entity = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);").matcher(text);
        StringBuilder out = new StringBuilder();
        while (entity.find()) {
            String name = entity.group(1);
            String replacement;
            switch (name) {
                case "amp": replacement = "&"; break;
                case "lt": replacement = "<"; break;
                case "gt": replacement = ">"; break;
                case "quot": replacement = "\""; break;
                case "apos": replacement = "'"; break;
                default:
                    int code = name.startsWith("#x")
                            ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                    replacement = new String(Character.toChars(code));
            }
            entity.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        entity.appendTail(out);
        return out.toString();
    }
}
