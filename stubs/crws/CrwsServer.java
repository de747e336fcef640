// Stand-in for the CRWS timetable SOAP service (CR.svc) that the app asks at
// AppPreferences.getServerUrl; the real one can't be reached here. Plain Java, JDK only. It reads
// its own timetable file (format in timetable.txt) and computes every answer from the request:
// GetCombinationInfo, SearchTimetableObjectInfo, SearchTimetableObjectsInCircle, SearchArrDepInfo
// and SearchConnectionInfo, with elements and attributes where pitr.mhddepartures.network reads
// them. Unknown methods, systems or stops get a SOAP Fault. Times are Europe/Prague local time.
// Start: java stubs/crws/CrwsServer.java PORT stubs/crws/timetable.txt (port 0 = any free port);
// tests start it in-process with CrwsServer.start(0, "stubs/crws/timetable.txt").
package crws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Collator;
import java.text.Normalizer;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CrwsServer {
    static final String NS = "http://tempuri.org/";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final ZoneId PRAGUE = ZoneId.of("Europe/Prague");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    /** Vehicle types in the order sLines lists them, with the codes StationType knows. */
    static final List<String> TYPES = List.of("Metro", "Vlak", "Tram", "Trol", "Bus");
    static final int[] TYPE_CODES = {302, 100, 300, 306, 301};
    /** The stop list (3), flagged so that clients pick the stop icon from aiTrTypeID. */
    static final int STOP_LIST = 200003;
    static final int LOW_DECK = 0x100000;
    static final int CHANGE_MINUTES = 2;

    static class Sys {
        String id, name, desc;
        Map<Integer, Stop> stops = new LinkedHashMap<>();
        List<Route> routes = new ArrayList<>();
    }

    static class Stop {
        int id;
        String name;
        double lat, lon;
    }

    static class Line {
        String name, type;
        int first, last, headway, delay = -1;
        boolean lowDeck;
    }

    /** One direction of a line: its stops and the minutes from the trip's start to each. */
    static class Route {
        Line line;
        Stop[] stops;
        int[] at;

        int indexOf(Stop stop, int from) {
            for (int i = from; i < stops.length; i++) if (stops[i] == stop) return i;
            return -1;
        }
    }

    /** One run of a route, starting at start. */
    static class Trip {
        final Route route;
        final LocalDateTime start;

        Trip(Route route, LocalDateTime start) {
            this.route = route;
            this.start = start;
        }

        LocalDateTime at(int stop) {
            return start.plusMinutes(route.at[stop]);
        }
    }

    /** A ride on a trip from one stop index to another. */
    static class Leg {
        final Trip trip;
        final int from, to;

        Leg(Trip trip, int from, int to) {
            this.trip = trip;
            this.from = from;
            this.to = to;
        }
    }

    /** A request the server refuses; answered as a client Fault. */
    static class Fault extends RuntimeException {
        Fault(String message) {
            super(message);
        }
    }

    final Map<String, Sys> systems = new TreeMap<>();
    private HttpServer http;

    CrwsServer(String dataFile) throws IOException {
        Sys sys = null;
        for (String raw : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String text = raw.trim();
            if (text.isEmpty() || text.startsWith("#")) continue;
            String kind = text.split("\\s+")[0];
            String[] f = text.substring(kind.length()).split("\\|");
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            if (kind.equals("system")) {
                sys = new Sys();
                sys.id = f[0];
                sys.name = f[1];
                sys.desc = f[2];
                systems.put(sys.id, sys);
            } else if (kind.equals("stop")) {
                Stop stop = new Stop();
                stop.id = Integer.parseInt(f[0]);
                stop.name = f[1];
                stop.lat = Double.parseDouble(f[2]);
                stop.lon = Double.parseDouble(f[3]);
                sys.stops.put(stop.id, stop);
            } else if (kind.equals("line")) {
                Line line = new Line();
                line.name = f[0];
                line.type = f[1];
                if (!TYPES.contains(line.type)) throw new IOException("unknown type: " + raw);
                String[] ids = f[2].split("\\s+"), minutes = f[3].split("\\s+"), span = f[4].split("-");
                line.first = minutes(span[0]);
                line.last = minutes(span[1]);
                line.headway = Integer.parseInt(f[5]);
                line.lowDeck = f[6].equals("1");
                if (f.length > 7) line.delay = Integer.parseInt(f[7]);
                int n = ids.length;
                Route there = new Route(), back = new Route();
                there.line = back.line = line;
                there.stops = new Stop[n];
                back.stops = new Stop[n];
                there.at = new int[n];
                back.at = new int[n];
                for (int i = 0; i < n; i++) {
                    there.stops[i] = sys.stops.get(Integer.parseInt(ids[i]));
                    if (there.stops[i] == null) throw new IOException("unknown stop " + ids[i] + ": " + raw);
                    if (i > 0) there.at[i] = there.at[i - 1] + Integer.parseInt(minutes[i - 1]);
                }
                for (int i = 0; i < n; i++) {
                    back.stops[i] = there.stops[n - 1 - i];
                    back.at[i] = there.at[n - 1] - there.at[n - 1 - i];
                }
                sys.routes.add(there);
                sys.routes.add(back);
            } else {
                throw new IOException("unknown entry: " + raw);
            }
        }
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    public static CrwsServer start(int port, String dataFile) throws IOException {
        CrwsServer server = new CrwsServer(dataFile);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to store with AppPreferences.setServerUrl. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/CR.svc";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/crws/CrwsServer.java PORT TIMETABLE_FILE");
            System.exit(2);
        }
        System.out.println("CRWS stand-in at " + start(Integer.parseInt(args[0]), args[1]).url());
    }

    void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = child(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement(), "Body");
            Element method = body == null ? null : child(body, null);
            if (method == null) throw new Fault("No SOAP body");
            String name = method.getLocalName();
            reply = "<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + answer(name, method)
                    + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<s:Fault><faultcode>s:" + (e instanceof Fault ? "Client" : "Server") + "</faultcode><faultstring>"
                    + esc(String.valueOf(e.getMessage())) + "</faultstring></s:Fault>";
        }
        byte[] bytes = ("<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>" + reply + "</s:Body></s:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String answer(String method, Element m) {
        switch (method) {
            case "GetCombinationInfo":
                return combinations();
            case "SearchTimetableObjectInfo":
                return objects(system(m), m);
            case "SearchTimetableObjectsInCircle":
                return circle(system(m), m);
            case "SearchArrDepInfo":
                return departures(system(m), m);
            case "SearchConnectionInfo":
                return connections(system(m), m);
            default:
                throw new Fault("Unknown method: " + method);
        }
    }

    Sys system(Element m) {
        Sys sys = systems.get(value(m, "sCombID", ""));
        if (sys == null) throw new Fault("Unknown system: " + value(m, "sCombID", ""));
        return sys;
    }

    /** The systems in ID order, each with its name and description. */
    String combinations() {
        StringBuilder sb = new StringBuilder();
        for (Sys sys : systems.values()) {
            tag(sb, "CombInfo", false, "sID", sys.id).append("<asName>").append(esc(sys.name)).append("</asName><asNameExt>")
                    .append(esc(sys.desc)).append("</asNameExt></CombInfo>");
        }
        return sb.toString();
    }

    /** Stops whose name or one of its words starts with sMask (all without it), by name. */
    String objects(Sys sys, Element m) {
        String mask = " " + norm(value(m, "sMask", ""));
        List<Stop> found = new ArrayList<>();
        for (Stop stop : sys.stops.values()) if ((" " + norm(stop.name)).contains(mask)) found.add(stop);
        Collator collator = Collator.getInstance(new Locale("cs"));
        found.sort((a, b) -> collator.compare(a.name, b.name));
        StringBuilder sb = new StringBuilder();
        for (Stop stop : limit(found, m)) {
            tag(sb, "TimetableObjectInfo", false, "aiTrTypeID", typeCodes(sys, stop));
            item(sb, stop).append("</TimetableObjectInfo>");
        }
        return sb.toString();
    }

    /** Stops within iCircleRadius metres of dCoorX (latitude), dCoorY (longitude), nearest first. */
    String circle(Sys sys, Element m) {
        double lat = Double.parseDouble(value(m, "dCoorX", "").replace(",", ""));
        double lon = Double.parseDouble(value(m, "dCoorY", "").replace(",", ""));
        int radius = Integer.parseInt(value(m, "iCircleRadius", "3000"));
        List<Stop> found = new ArrayList<>();
        for (Stop stop : sys.stops.values()) if (distance(lat, lon, stop) <= radius) found.add(stop);
        found.sort(Comparator.comparingDouble(stop -> distance(lat, lon, stop)));
        StringBuilder sb = new StringBuilder();
        for (Stop stop : limit(found, m)) {
            tag(sb, "TimetableObjectInfo", false, "dCoorX", String.format(Locale.ROOT, "%.5f", stop.lat),
                    "dCoorY", String.format(Locale.ROOT, "%.5f", stop.lon), "sLines", lineNames(sys, stop));
            item(sb, stop).append("</TimetableObjectInfo>");
        }
        return sb.toString();
    }

    /** Departures from oFrom (towards oTo, if given) after dtDateTime, or before it when bFuture is false. */
    String departures(Sys sys, Element m) {
        Stop from = stop(sys, child(m, "oFrom")), to = stop(sys, child(m, "oTo"));
        if (from == null) throw new Fault("oFrom is required");
        LocalDateTime t = time(m);
        boolean future = !"false".equals(value(m, "bFuture", "true"));
        List<Leg> found = new ArrayList<>();
        for (Route route : sys.routes) {
            int k = route.indexOf(from, 0);
            int end = to == null ? route.stops.length - 1 : route.indexOf(to, k + 1);
            if (k < 0 || end <= k) continue;
            for (Trip trip : trips(route, k, future ? t : t.minusDays(1), future ? t.plusDays(1) : t)) {
                found.add(new Leg(trip, k, end));
            }
        }
        found.sort(Comparator.comparing((Leg leg) -> leg.trip.at(leg.from)).thenComparing(leg -> leg.trip.route.line.name));
        StringBuilder sb = new StringBuilder();
        for (Leg leg : future ? limit(found, m) : limitLast(found, m)) {
            Trip trip = leg.trip;
            Stop last = trip.route.stops[trip.route.stops.length - 1];
            tag(sb, "aoTrains", false, "dtDateTime1", ISO.format(trip.at(leg.from)),
                    "dtDateTime2", to == null ? null : ISO.format(trip.at(leg.to)), "iDelay", delay(trip, leg.from));
            tag(sb, "oTrain", true, "iFlags", flags(trip), "sNum1", trip.route.line.name);
            tag(sb, "oStationTrainEnd", true, "sName", last.name, "iStation", last.id).append("</aoTrains>");
        }
        return sb.toString();
    }

    /**
     * Connections from aoFrom to aoTo, direct or with one change (at most oConnParms iMaxChange),
     * on lines named oConnParms sNum1Mask if given: leaving at or after dtDateTime, or with bIsDep
     * false arriving by it. A connection is left out when another leaves no earlier, arrives no
     * later and changes no more often.
     */
    String connections(Sys sys, Element m) {
        Stop from = stop(sys, child(child(m, "aoFrom"), "GlobalListItemInfo"));
        Stop to = stop(sys, child(child(m, "aoTo"), "GlobalListItemInfo"));
        if (from == null || to == null) throw new Fault("aoFrom and aoTo are required");
        LocalDateTime t = time(m);
        boolean byDeparture = !"false".equals(value(m, "bIsDep", "true"));
        Element parms = child(m, "oConnParms");
        String mask = parms == null || parms.getAttribute("sNum1Mask").isEmpty() ? null : parms.getAttribute("sNum1Mask");
        if (mask != null && mask.startsWith("**")) mask = mask.substring(1);
        int maxChange = parms == null || parms.getAttribute("iMaxChange").isEmpty() ? 1 : Integer.parseInt(parms.getAttribute("iMaxChange"));
        List<List<Leg>> found = new ArrayList<>();
        for (Route r1 : sys.routes) {
            int k = r1.indexOf(from, 0);
            if (k < 0 || k == r1.stops.length - 1 || !(mask == null || mask.equals(r1.line.name))) continue;
            for (Trip t1 : trips(r1, k, byDeparture ? t : t.minusDays(1), byDeparture ? t.plusDays(1) : t)) {
                for (int x = k + 1; x < r1.stops.length; x++) {
                    if (r1.stops[x] == to) {
                        found.add(List.of(new Leg(t1, k, x)));
                        break;
                    }
                    if (maxChange < 1) continue;
                    for (Route r2 : sys.routes) {
                        int p = r2.indexOf(r1.stops[x], 0), q = r2.indexOf(to, p + 1);
                        if (r2.line == r1.line || p < 0 || q < 0 || !(mask == null || mask.equals(r2.line.name))) continue;
                        LocalDateTime ready = t1.at(x).plusMinutes(CHANGE_MINUTES);
                        List<Trip> next = trips(r2, p, ready, ready.plusDays(1));
                        if (!next.isEmpty()) found.add(List.of(new Leg(t1, k, x), new Leg(next.get(0), p, q)));
                    }
                }
            }
        }
        List<List<Leg>> best = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            List<Leg> c = found.get(i);
            if (!byDeparture && arrival(c).isAfter(t)) continue;
            boolean dominated = false;
            for (int j = 0; j < found.size() && !dominated; j++) {
                List<Leg> o = found.get(j);
                int dep = departure(o).compareTo(departure(c)), arr = arrival(o).compareTo(arrival(c));
                dominated = j != i && dep >= 0 && arr <= 0 && o.size() <= c.size()
                        && (dep > 0 || arr < 0 || o.size() < c.size() || j < i);
            }
            if (!dominated) best.add(c);
        }
        best.sort(Comparator.comparing(CrwsServer::departure).thenComparing(CrwsServer::arrival));
        StringBuilder sb = new StringBuilder();
        for (List<Leg> c : byDeparture ? limit(best, m) : limitLast(best, m)) {
            sb.append("<aoConnections>");
            for (Leg leg : c) {
                Trip trip = leg.trip;
                tag(sb, "aoTrains", false, "iFrom", leg.from, "iTo", leg.to, "dtDateTime1", ISO.format(trip.at(leg.from)),
                        "dtDateTime2", ISO.format(trip.at(leg.to)), "iDelay", delay(trip, leg.from)).append("<oTrainData>");
                tag(sb, "oInfo", true, "iFlags", flags(trip), "sNum1", trip.route.line.name);
                int n = trip.route.stops.length;
                for (int i = 0; i < n; i++) {
                    tag(sb, "aoRoute", false, "sArrTime", i > 0 ? HM.format(trip.at(i)) : null,
                            "sDepTime", i < n - 1 ? HM.format(trip.at(i)) : null);
                    tag(sb, "oStation", true, "sName", trip.route.stops[i].name, "iStation", trip.route.stops[i].id).append("</aoRoute>");
                }
                sb.append("</oTrainData></aoTrains>");
            }
            sb.append("</aoConnections>");
        }
        return sb.length() == 0 ? "" : "<oConnInfo>" + sb + "</oConnInfo>";
    }

    static LocalDateTime departure(List<Leg> c) {
        return c.get(0).trip.at(c.get(0).from);
    }

    static LocalDateTime arrival(List<Leg> c) {
        Leg last = c.get(c.size() - 1);
        return last.trip.at(last.to);
    }

    /** Trips of the route whose time at stop index k lies in [from, to), in order. */
    static List<Trip> trips(Route route, int k, LocalDateTime from, LocalDateTime to) {
        List<Trip> list = new ArrayList<>();
        for (LocalDate day = from.toLocalDate().minusDays(1); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
            for (int m = route.line.first; m <= route.line.last; m += route.line.headway) {
                Trip trip = new Trip(route, day.atStartOfDay().plusMinutes(m));
                if (!trip.at(k).isBefore(from) && trip.at(k).isBefore(to)) list.add(trip);
            }
        }
        return list;
    }

    /** The line's delay, known only for trips leaving the stop within an hour of now. */
    static Integer delay(Trip trip, int stop) {
        long away = Math.abs(Duration.between(LocalDateTime.now(PRAGUE), trip.at(stop)).toMinutes());
        return trip.route.line.delay >= 0 && away <= 60 ? trip.route.line.delay : null;
    }

    static int flags(Trip trip) {
        return trip.route.line.lowDeck ? LOW_DECK : 0;
    }

    /** A stop named by sName (case and accents ignored), or by iItem in list 9; null without element. */
    static Stop stop(Sys sys, Element item) {
        if (item == null) return null;
        if (item.getAttribute("iListID").equals("9")) {
            Stop stop = sys.stops.get(Integer.valueOf(item.getAttribute("iItem")));
            if (stop == null) throw new Fault("Unknown stop: " + item.getAttribute("iItem"));
            return stop;
        }
        String name = norm(item.getAttribute("sName"));
        for (Stop stop : sys.stops.values()) if (norm(stop.name).equals(name)) return stop;
        throw new Fault("Unknown stop: " + item.getAttribute("sName"));
    }

    static StringBuilder item(StringBuilder sb, Stop stop) {
        return tag(sb, "oItem", true, "sName", stop.name, "iItem", stop.id, "iListID", STOP_LIST);
    }

    /** The type codes of the lines at the stop, e.g. "302 300". */
    static String typeCodes(Sys sys, Stop stop) {
        Set<Integer> codes = new LinkedHashSet<>();
        for (String type : TYPES) {
            for (Route route : sys.routes) {
                if (route.line.type.equals(type) && route.indexOf(stop, 0) >= 0) codes.add(TYPE_CODES[TYPES.indexOf(type)]);
            }
        }
        return codes.stream().map(String::valueOf).reduce((a, b) -> a + " " + b).orElse("");
    }

    /** The lines at the stop by type, e.g. "Metro A; Tram 22". */
    static String lineNames(Sys sys, Stop stop) {
        List<String> groups = new ArrayList<>();
        for (String type : TYPES) {
            Set<String> names = new LinkedHashSet<>();
            for (Route route : sys.routes) {
                if (route.line.type.equals(type) && route.indexOf(stop, 0) >= 0) names.add(route.line.name);
            }
            if (!names.isEmpty()) groups.add(type + " " + String.join(", ", names));
        }
        return String.join("; ", groups);
    }

    static double distance(double lat, double lon, Stop stop) {
        double dLat = Math.toRadians(stop.lat - lat), dLon = Math.toRadians(stop.lon - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(stop.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The first iMaxCount entries (all when it is negative or missing). */
    static <T> List<T> limit(List<T> list, Element m) {
        int max = Integer.parseInt(value(m, "iMaxCount", "-1"));
        return max < 0 || max >= list.size() ? list : list.subList(0, max);
    }

    static <T> List<T> limitLast(List<T> list, Element m) {
        int max = Integer.parseInt(value(m, "iMaxCount", "-1"));
        return max < 0 || max >= list.size() ? list : list.subList(list.size() - max, list.size());
    }

    static LocalDateTime time(Element m) {
        String text = value(m, "dtDateTime", "");
        return text.isEmpty() ? LocalDateTime.now(PRAGUE).withNano(0) : LocalDateTime.parse(text.trim(), ISO);
    }

    static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static String value(Element m, String name, String fallback) {
        Element e = child(m, name);
        return e == null ? fallback : e.getTextContent();
    }

    static Element child(Element e, String localName) {
        if (e == null) return null;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    /** Appends an element's start tag (closed when empty); attributes with null values are left out. */
    static StringBuilder tag(StringBuilder sb, String name, boolean empty, Object... attributes) {
        sb.append('<').append(name);
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] != null) sb.append(' ').append(attributes[i]).append("=\"").append(esc(String.valueOf(attributes[i + 1]))).append('"');
        }
        return sb.append(empty ? "/>" : ">");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
