// Stand-in for the app's backend (its servers under .example): an HTTP server that answers from the data set in Datos.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Datos.Competicion;
import backend.Datos.Equipo;
import backend.Datos.Jugador;
import backend.Datos.Partido;

/**
 * Answers on the path and query only (requests come through the JVM's proxy settings, with absolute URIs for any
 * host). Times are the server's own local time; the gtm parameter is not applied.
 */
public final class Backend {
    static final String BASE = "http://www.soccerapp.example/";
    static final int POR_PAGINA = 10;

    private final HttpServer server;
    private final ExecutorService hilos;
    private final Datos datos = new Datos();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, int[]> votos = new HashMap<>();
    private final Set<String> votantes = new HashSet<>();
    private final Map<String, Map<String, String>> registros = new LinkedHashMap<>();

    /** A request for something the data set does not hold: 404. */
    static final class NoHay extends RuntimeException {
        private static final long serialVersionUID = 1L;

        NoHay(String que) {
            super(que);
        }
    }

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        hilos = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(hilos);
        server.createContext("/", this::atender);
        server.start();
    }

    /** Starts the backend on 127.0.0.1 (port 0: any free port). */
    public static Backend start(int port) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        hilos.shutdownNow();
    }

    /** Path and query of every request received, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend listening on 127.0.0.1:" + b.port());
        System.out.println("Point a JVM at it with: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + b.port());
        System.out.println("Try: curl -s -x http://127.0.0.1:" + b.port()
                + " 'http://www.soccerapp.example/auto/getJSonFutbol.php?app=briberex_co&zona=config'");
        Thread.currentThread().join();
    }

    private void atender(HttpExchange x) throws IOException {
        URI u = x.getRequestURI();
        String path = u.getRawPath() == null ? "/" : u.getRawPath(), query = u.getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> q = parametros(query);
        try {
            if (path.endsWith("/getJSonFutbol.php")) responder(x, 200, "application/json; charset=utf-8", utf8(json(futbol(q))));
            else if (path.endsWith("/recogeDatos.php")) responder(x, 200, "application/json; charset=utf-8", utf8(json(recoge(q))));
            else if (path.endsWith("/votar.php"))
                responder(x, 200, "application/json; charset=utf-8", utf8(json(votar(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))));
            else if (path.startsWith("/feed")) responder(x, 200, "application/rss+xml; charset=utf-8", utf8(rss(q)));
            else if (path.startsWith("/imagenes/")) responder(x, 200, "image/png", png(path.substring(10)));
            else if (path.startsWith("/videos/")) responder(x, 200, "video/mp4", video(path.substring(8)));
            else throw new NoHay(path);
        } catch (NoHay e) {
            responder(x, 404, "application/json; charset=utf-8", utf8(json(o("error", "no existe: " + e.getMessage()))));
        } catch (NumberFormatException e) {
            responder(x, 400, "application/json; charset=utf-8", utf8(json(o("error", e.getMessage()))));
        } catch (RuntimeException e) {
            e.printStackTrace();
            responder(x, 500, "application/json; charset=utf-8", utf8(json(o("error", e.toString()))));
        }
    }

    private static void responder(HttpExchange x, int codigo, String tipo, byte[] cuerpo) throws IOException {
        x.getResponseHeaders().set("Content-Type", tipo);
        x.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    static Map<String, String> parametros(String query) {
        Map<String, String> q = new HashMap<>();
        if (query != null)
            for (String par : query.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) q.put(decode(par.substring(0, i)), decode(par.substring(i + 1)));
                else if (!par.isEmpty()) q.put(decode(par), "");
            }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- getJSonFutbol.php

    private Map<String, Object> futbol(Map<String, String> q) {
        if ("1".equals(q.get("widget"))) return widget();
        String zona = q.getOrDefault("zona", "");
        switch (zona) {
            case "config": return config();
            case "portada": return portada();
            case "equipos": return o("equipos", datos.equipos.values().stream()
                    .map(e -> o("id", e.id(), "nombre", e.nombre(), "foto", e.escudo(), "competicion", e.comp())).toList());
            case "competicion": {
                Competicion c = competicion(q.get("liga"));
                if (q.containsKey("jornada")) return jornada(c, Datos.n(q.get("jornada")));
                if (q.containsKey("indice")) return clasificacion(c, q.get("indice"));
                return competicion(c);
            }
            case "fichajes": {
                Competicion c = competicion(q.get("liga"));
                return o("fichajes", datos.fichajes.stream().filter(f -> equipo(f.equipo()).comp() == c.id()).map(f -> o("equipo",
                        equipo(f.equipo()).nombre(), "altas", f.altas(), "bajas", f.bajas(), "escudo", equipo(f.equipo()).escudo())).toList());
            }
            case "equipo": return equipoEntero(equipo(Datos.n(q.getOrDefault("id_equipo", ""))));
            case "detalle": return q.containsKey("id_jugador") ? jugador(q.get("id_jugador")) : detalle(q);
            default: throw new NoHay("zona " + zona);
        }
    }

    private Map<String, Object> config() {
        Map<String, String> k = datos.config;
        return o("version", Datos.n(k.get("version")), "tiempo_publi", Long.parseLong(k.get("tiempo_publi")),
                "tiempo_publi2", Long.parseLong(k.get("tiempo_publi2")), "publi1", k.get("publi1"), "publi2", k.get("publi2"),
                "competiciones", datos.competiciones.values().stream().map(c -> o("id", c.id(), "nombre", c.nombre(), "imagen", c.imagen())).toList(),
                "url_imagenes", BASE + "imagenes/", "url_noticia", BASE + "feed/?p=", "url_noticias", BASE + "feed/?paged=",
                "desarrollador", k.get("desarrollador"));
    }

    private static final Comparator<Partido> POR_HORA = Comparator.comparingInt(Partido::dia).thenComparing(Partido::hora);

    /** The days from a week before to a week after today that have matches, each with its competitions' rounds. */
    private Map<String, Object> portada() {
        List<Object> dias = new ArrayList<>();
        for (int d = -7; d <= 7; d++) {
            Map<Integer, List<Partido>> rondas = new LinkedHashMap<>();
            for (Competicion c : datos.competiciones.values())
                for (Partido p : datos.partidos(c.id()).stream().sorted(POR_HORA).toList())
                    if (p.dia() == d) rondas.computeIfAbsent(p.comp() * 1000 + p.jornada(), k -> new ArrayList<>()).add(p);
            if (rondas.isEmpty()) continue;
            dias.add(o("fecha", Datos.fecha(d).toString(), "competiciones", rondas.values().stream().map(ps -> o(
                    "nombre_jornada", "Jornada " + ps.get(0).jornada(), "id_competicion", ps.get(0).comp(),
                    "partidos", ps.stream().map(this::fila).toList())).toList()));
        }
        return o("dias", dias);
    }

    /** Yesterday's, today's and tomorrow's matches. */
    private Map<String, Object> widget() {
        return o("partidos", datos.partidos.values().stream().filter(p -> Math.abs(p.dia()) <= 1).sorted(POR_HORA).map(p -> {
            Map<String, Object> f = fila(p);
            f.put("dia", f.remove("fecha"));
            return f;
        }).toList());
    }

    private Map<String, Object> fila(Partido p) {
        Equipo l = equipo(p.local()), v = equipo(p.visitante());
        Map<String, Object> f = o("id_partido", p.id(), "escudo_local", l.escudo(), "escudo_visitante", v.escudo(), "local", l.nombre(),
                "visitante", v.nombre(), "resultado", p.resultado(), "fecha", Datos.fecha(p.dia()).toString(), "hora", p.hora(),
                "estado", p.estado());
        if (!p.canales().isEmpty()) f.put("canales", p.canales());
        return f;
    }

    private Map<String, Object> competicion(Competicion c) {
        List<Partido> ps = datos.partidos(c.id());
        int ultima = ps.stream().mapToInt(Partido::jornada).max().orElse(1);
        List<Object> jornadas = new ArrayList<>();
        for (int i = 1; i <= ultima; i++) jornadas.add(o("jornada_txt", "Jornada " + i));
        boolean estadisticas = ps.stream().anyMatch(Datos::jugado);
        Map<String, Object> r = o("tiene_clasificaciones", 1, "tiene_estadisticas", estadisticas ? 1 : 0,
                "tiene_fichajes", datos.fichajes.stream().anyMatch(f -> equipo(f.equipo()).comp() == c.id()) ? 1 : 0,
                "jornada_actual", ps.stream().filter(p -> p.dia() >= 0).mapToInt(Partido::jornada).min().orElse(ultima),
                "jornadas", jornadas,
                "indices_extra_clasificaciones", List.of(o("nombre", "General", "indice", "general"),
                        o("nombre", "Local", "indice", "local"), o("nombre", "Visitante", "indice", "visitante")));
        if (estadisticas) {
            r.put("indices_extra_estadisticas", List.of(o("nombre", "Goleadores", "indice", "goleadores"),
                    o("nombre", "Tarjetas amarillas", "indice", "amarillas")));
            r.put("goleadores", o("valores", lideres(c, "goal")));
            r.put("amarillas", o("valores", lideres(c, "yellow-card")));
        }
        r.put("equipos", datos.equipos.values().stream().filter(e -> e.comp() == c.id())
                .map(e -> o("id", e.id(), "nombre", e.nombre(), "escudo", e.escudo())).toList());
        return r;
    }

    private List<Object> lideres(Competicion c, String accion) {
        return datos.lideres(c.id(), accion).stream().map(e -> (Object) o("foto", foto(e.getKey()), "titulo", e.getKey().nombre(),
                "descripcion", equipo(e.getKey().equipo()).nombre(), "valor", "" + e.getValue())).toList();
    }

    private Map<String, Object> jornada(Competicion c, int n) {
        return o("partidos", datos.partidos(c.id()).stream().filter(p -> p.jornada() == n).sorted(POR_HORA).map(this::fila).toList());
    }

    private static final String[] CAMPOS = {"color", "#", "escudo", "equipo", "pj", "pg", "pe", "pp", "af", "ec", "dg", "Pts."};

    /** Standings table: campos with indices 10.., "color" first so it precedes the badge (indice 11, the position). */
    private Map<String, Object> clasificacion(Competicion c, String indice) {
        if (!List.of("general", "local", "visitante").contains(indice)) throw new NoHay("clasificación " + indice);
        List<Object> campos = new ArrayList<>(), valores = new ArrayList<>();
        for (int i = 0; i < CAMPOS.length; i++) campos.add(o("indice", 10 + i, "nombre", CAMPOS[i]));
        List<Datos.Fila> filas = datos.clasificacion(c.id(), indice);
        for (int i = 0; i < filas.size(); i++) {
            Datos.Fila f = filas.get(i);
            String color = i == 0 ? "verde" : i == 1 ? "verdeclaro" : i < 4 ? "azul" : i == filas.size() - 1 ? "rojo" : "naranja";
            Object[] v = {color, i + 1, f.equipo.escudo(), f.equipo.nombre(), f.pj, f.pg, f.pe, f.pp, f.af, f.ec, f.af - f.ec, f.pts()};
            Map<String, Object> fila = new LinkedHashMap<>();
            for (int k = 0; k < v.length; k++) fila.put("" + (10 + k), "" + v[k]);
            valores.add(fila);
        }
        return o(indice, o("campos", campos, "valores", valores));
    }

    private Map<String, Object> equipoEntero(Equipo e) {
        return o("equipo", o("id", e.id(), "nombre", e.nombre(), "escudo", e.escudo(), "estadio", e.estadio(), "capacidad", e.capacidad(),
                "foto_estadio", "estadio_" + e.id() + ".png", "racha", datos.racha(e),
                "jugadores", e.jugadores().stream().map(j -> o("id_jugador", j.id(), "dorsal", j.dorsal(), "nombre", j.nombre(),
                        "foto", foto(j), "posicion", j.posicion())).toList(),
                "partidos", datos.partidosDe(e.id()).stream().map(p -> {
                    Map<String, Object> f = fila(p);
                    f.remove("canales");
                    return f;
                }).toList()));
    }

    private Map<String, Object> jugador(String id) {
        Jugador j = datos.jugadores.get(Datos.n(id));
        if (j == null) throw new NoHay("jugador " + id);
        int altura = (j.posicion().equals("Portero") ? 184 : 171) + j.id() * 13 % 14;
        return o("datos_extra", o("dorsal", j.dorsal(), "nombre", j.nombre(), "foto", foto(j), "posicion", j.posicion(),
                "altura", "" + altura, "peso", "" + (altura - 105 + j.id() % 7),
                "edad", "" + (19 + j.id() * 7 % 15), "nacionalidad", datos.competiciones.get(equipo(j.equipo()).comp()).pais()));
    }

    private Map<String, Object> detalle(Map<String, String> q) {
        Partido p = datos.partidos.get(Datos.n(q.getOrDefault("id_partido", "")));
        if (p == null) throw new NoHay("partido " + q.get("id_partido"));
        Equipo l = equipo(p.local()), v = equipo(p.visitante());
        String tipo = q.getOrDefault("tipo", "");
        switch (tipo) {
            case "": return o("detalles_partido", cabecera(p));
            case "informacion": {
                Map<String, Object> d = cabecera(p);
                List<Datos.Fila> tabla = datos.clasificacion(p.comp(), "general");
                int pl = 0, pv = 0;
                for (int i = 0; i < tabla.size(); i++) {
                    if (tabla.get(i).equipo.id() == l.id()) pl = i;
                    if (tabla.get(i).equipo.id() == v.id()) pv = i;
                }
                d.putAll(o("capacidad_estadio", l.capacidad(), "entrenador_local", l.entrenador(), "entrenador_visitante", v.entrenador(),
                        "arbitro", p.arbitro(), "racha_local", datos.racha(l), "racha_visitante", datos.racha(v),
                        "pronostico", pronostico(votos(p)), "posicion_local", "" + (pl + 1), "posicion_visitante", "" + (pv + 1),
                        "puntos_local", "" + tabla.get(pl).pts(), "puntos_visitante", "" + tabla.get(pv).pts()));
                return o("detalles_partido", d);
            }
            case "alineaciones": return o("alineaciones", o("sistema_local", l.sistema(), "sistema_visitante", v.sistema(),
                    "jugadores_local", alineacion(l, false), "jugadores_visitante", alineacion(v, true)), "detalles_partido", cabecera(p));
            case "enfrentamientos": return o("detalles_partido", cabecera(p), "enfrentamientos", datos.enfrentamientos(p).stream()
                    .map(h -> o("local", equipo(h.local()).nombre(), "visitante", equipo(h.visitante()).nombre(), "resultado", h.resultado(),
                            "fecha", Datos.fecha(h.dia()).toString(), "competicion", h.competicion())).toList());
            case "estadisticas": return o("estadisticas", datos.estadisticas(p).stream()
                    .map(s -> o("campo", s[0], "valor_local", s[1], "valor_visitante", s[2])).toList(), "detalles_partido", cabecera(p));
            case "eventos": return o("eventos", datos.eventos(p).stream()
                    .map(e -> o("destino", e.destino(), "minuto", e.minuto(), "accion", e.accion(), "objeto", e.objeto())).toList(),
                    "detalles_partido", cabecera(p));
            case "vines": return o("vines", datos.vines.stream().filter(w -> w.partido() == p.id()).map(w -> o("id", w.id(),
                    "description", w.descripcion(), "id_video", BASE + "videos/" + w.id() + ".mp4",
                    "thumb", BASE + "imagenes/vine_" + w.id() + ".png")).toList());
            default: throw new NoHay("tipo " + tipo);
        }
    }

    /** The match header (detalles_partido). */
    private Map<String, Object> cabecera(Partido p) {
        Equipo l = equipo(p.local()), v = equipo(p.visitante());
        int jugado = Datos.jugado(p) ? 1 : 0;
        return o("jornada", p.jornada(), "local", l.nombre(), "visitante", v.nombre(), "resultado", p.resultado(),
                "fecha", Datos.fecha(p.dia()).toString(), "hora", p.hora(), "estado", p.estado(), "escudo_local", l.escudo(),
                "escudo_visitante", v.escudo(), "minuto_actual", p.minuto(), "estadio", l.estadio(), "foto_estadio", "estadio_" + l.id() + ".png",
                "hay_estadisticas", jugado, "hay_eventos", jugado, "hay_vines", datos.vines.stream().anyMatch(w -> w.partido() == p.id()) ? 1 : 0,
                "canales", p.canales());
    }

    /** The starters ("titulares": keeper first, or for the visitors reversed so their keeper is last), then the subs. */
    private List<Object> alineacion(Equipo e, boolean visitante) {
        List<Jugador> orden = new ArrayList<>(e.jugadores());
        if (visitante) Collections.reverse(orden.subList(0, 11));
        List<Object> l = new ArrayList<>();
        for (Jugador j : orden)
            l.add(o("id_jugador", j.id(), "dorsal", j.dorsal(), "nombre", j.nombre(), "foto", foto(j), "posicion", j.posicion(),
                    "tipo", l.size() < 11 ? "titulares" : "suplentes"));
        return l;
    }

    private static String foto(Jugador j) {
        return "jugador_" + j.id() + ".png";
    }

    private Equipo equipo(int id) {
        Equipo e = datos.equipos.get(id);
        if (e == null) throw new NoHay("equipo " + id);
        return e;
    }

    private Competicion competicion(String liga) {
        Competicion c = datos.competiciones.get(Datos.n(liga == null ? "" : liga));
        if (c == null) throw new NoHay("liga " + liga);
        return c;
    }

    // ---- votes and registrations

    private int[] votos(Partido p) {
        synchronized (votos) {
            return votos.computeIfAbsent(p.id(), k -> p.votos().clone()).clone();
        }
    }

    /** "home-draw-away" percentages of the vote counts; "0-0-0" before any vote; "" for a match without votes. */
    static String pronostico(int[] v) {
        if (v.length == 0) return "";
        int total = v[0] + v[1] + v[2];
        if (total == 0) return "0-0-0";
        int h = Math.round(100f * v[0] / total), d = Math.min(100 - h, Math.round(100f * v[1] / total));
        return h + "-" + d + "-" + (100 - h - d);
    }

    /** A vote {"id", "opcion" (1, 0 draw, 2), "deviceRegId"}: counted once per device and match, not on finished matches. */
    private Map<String, Object> votar(String cuerpo) {
        String id = campo(cuerpo, "id"), opcion = campo(cuerpo, "opcion"), reg = campo(cuerpo, "deviceRegId");
        Partido p = id == null ? null : datos.partidos.get(Datos.n(id));
        int cual = opcion == null ? -1 : List.of("1", "0", "2").indexOf(opcion);
        if (p == null || p.estado().equals("Fin.") || p.votos().length == 0 || cual < 0 || reg == null || reg.isEmpty()) return o("voto", false);
        synchronized (votos) {
            if (!votantes.add(p.id() + "|" + reg)) return o("voto", false);
            int[] v = votos.computeIfAbsent(p.id(), k -> p.votos().clone());
            v[cual]++;
            return o("voto", true, "pronostico", pronostico(v));
        }
    }

    /** A string or number member of a flat JSON object. */
    static String campo(String json, String nombre) {
        Matcher m = Pattern.compile("\"" + nombre + "\"\\s*:\\s*(?:\"([^\"]*)\"|(-?\\d+))").matcher(json);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    /** recogeDatos.php: keeps each regID's switches (typeText -> activar), moves them on actualizar, counts conexion. */
    private Map<String, Object> recoge(Map<String, String> q) {
        String reg = q.get("regID");
        if (reg == null || reg.isEmpty()) throw new NoHay("regID");
        synchronized (registros) {
            Map<String, String> r = registros.computeIfAbsent(reg, k -> new LinkedHashMap<>());
            if ("1".equals(q.get("actualizar")) && registros.containsKey(q.get("oldId")) && !reg.equals(q.get("oldId")))
                r.putAll(registros.remove(q.get("oldId")));
            r.put("AppName", q.getOrDefault("AppName", ""));
            if (q.containsKey("typeText")) r.put(q.get("typeText"), q.getOrDefault("activar", ""));
            if ("1".equals(q.get("conexion"))) r.merge("conexiones", "1", (a, b) -> "" + (Datos.n(a) + 1));
            return o("regID", reg, "datos", new LinkedHashMap<>(r));
        }
    }

    // ---- news, images, videos

    /** RSS 2.0: page "paged" (from 1, POR_PAGINA items, newest first), or the one post "p". */
    private String rss(Map<String, String> q) {
        List<Datos.Noticia> todas = new ArrayList<>(datos.noticias);
        todas.sort(Comparator.comparingInt(Datos.Noticia::dia).thenComparing(Datos.Noticia::hora).reversed());
        List<Datos.Noticia> items;
        if (q.containsKey("p")) {
            items = todas.stream().filter(nt -> ("" + nt.id()).equals(q.get("p"))).toList();
            if (items.isEmpty()) throw new NoHay("noticia " + q.get("p"));
        } else {
            int pagina = Datos.n(q.getOrDefault("paged", "1")), desde = (pagina - 1) * POR_PAGINA;
            items = pagina < 1 || desde >= todas.size() ? List.of() : todas.subList(desde, Math.min(desde + POR_PAGINA, todas.size()));
        }
        DateTimeFormatter rfc = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
                + "<title>Noticias</title><link>" + BASE + "</link><description>Noticias de fútbol</description>\n");
        for (Datos.Noticia nt : items) {
            String imagen = BASE + "imagenes/noticia_" + nt.id() + ".png";
            sb.append("<item><title>").append(xml(nt.titulo())).append("</title><link>").append(BASE).append("?p=").append(nt.id())
                    .append("</link><guid>").append(nt.id()).append("</guid><description>").append(xml(nt.resumen()))
                    .append("</description><content:encoded>").append(xml("<h2>" + nt.titulo() + "</h2><p>" + nt.resumen()
                            + "</p><p><img src=\"" + imagen + "\"/></p>")).append("</content:encoded><image>").append(imagen)
                    .append("</image><pubDate>").append(Datos.fecha(nt.dia()).atTime(LocalTime.parse(nt.hora()))
                            .atZone(ZoneId.systemDefault()).format(rfc)).append("</pubDate></item>\n");
        }
        return sb.append("</channel></rss>\n").toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A drawn PNG: crests, competition icons and player photos a circle in their team's colour; stadiums, news and vines a panel. */
    private byte[] png(String fichero) {
        Integer color = null;
        boolean circulo = true;
        for (Equipo e : datos.equipos.values()) if (e.escudo().equals(fichero)) color = e.color();
        for (Competicion c : datos.competiciones.values()) if (c.imagen().equals(fichero)) color = c.color();
        Matcher m = Pattern.compile("(jugador|estadio|noticia|vine)_(\\d+)\\.png").matcher(fichero);
        if (m.matches()) {
            int id = Datos.n(m.group(2));
            circulo = m.group(1).equals("jugador");
            switch (m.group(1)) {
                case "jugador" -> color = datos.jugadores.containsKey(id) ? equipo(datos.jugadores.get(id).equipo()).color() : null;
                case "estadio" -> color = datos.equipos.containsKey(id) ? datos.equipos.get(id).color() : null;
                case "noticia" -> color = datos.noticias.stream().anyMatch(nt -> nt.id() == id) ? Color.HSBtoRGB(id % 12 / 12f, .5f, .8f) : null;
                default -> color = datos.vines.stream().anyMatch(w -> w.id() == id) ? Color.HSBtoRGB(id % 12 / 12f, .6f, .6f) : null;
            }
        }
        if (color == null) throw new NoHay("imagen " + fichero);
        BufferedImage img = circulo ? new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB) : new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(color));
        if (circulo) g.fillOval(2, 2, 60, 60);
        else g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A vine's video: a bare MP4 file-type box. */
    private byte[] video(String fichero) {
        Matcher m = Pattern.compile("(\\d+)\\.mp4").matcher(fichero);
        if (!m.matches() || datos.vines.stream().noneMatch(w -> w.id() == Datos.n(m.group(1)))) throw new NoHay("vídeo " + fichero);
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
    }

    // ---- JSON

    /** An ordered map from alternating keys and values. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        escribir(sb, v);
        return sb.toString();
    }

    private static void escribir(StringBuilder sb, Object v) {
        if (v instanceof Map<?, ?> m) {
            sb.append('{');
            boolean primero = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!primero) sb.append(',');
                primero = false;
                cadena(sb, e.getKey().toString());
                sb.append(':');
                escribir(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection<?> l) {
            sb.append('[');
            boolean primero = true;
            for (Object e : l) {
                if (!primero) sb.append(',');
                primero = false;
                escribir(sb, e);
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) sb.append(v);
        else if (v == null) sb.append("null");
        else cadena(sb, v.toString());
    }

    private static void cadena(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        sb.append('"');
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
