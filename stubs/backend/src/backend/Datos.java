// Stand-in for the app's backend: its data set (stubs/backend/datos.txt) and what is computed from it.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Datos {
    record Competicion(int id, String nombre, String imagen, String pais, int color) {}
    record Equipo(int id, int comp, String nombre, String escudo, int color, String estadio, String capacidad,
                  String entrenador, String sistema, String racha, List<Jugador> jugadores) {}
    record Jugador(int id, int equipo, String dorsal, String nombre, String posicion) {}
    record Partido(int id, int comp, int jornada, int dia, String hora, int local, int visitante, String resultado,
                   String estado, String minuto, int[] votos, String arbitro, String canales) {}
    record Historico(String competicion, int dia, int local, int visitante, String resultado) {}
    record Fichaje(int equipo, String altas, String bajas) {}
    record Vine(int id, int partido, String descripcion) {}
    record Noticia(int id, int dia, String hora, String titulo, String resumen) {}
    record Evento(int destino, int minuto, String accion, String objeto, int jugador) {}

    final Map<String, String> config = new LinkedHashMap<>();
    final Map<Integer, Competicion> competiciones = new LinkedHashMap<>();
    final Map<Integer, Equipo> equipos = new LinkedHashMap<>();
    final Map<Integer, Jugador> jugadores = new LinkedHashMap<>();
    final Map<Integer, Partido> partidos = new LinkedHashMap<>();
    final Map<Integer, List<Evento>> otrosEventos = new LinkedHashMap<>();
    final List<Historico> historicos = new ArrayList<>();
    final List<Fichaje> fichajes = new ArrayList<>();
    final List<Vine> vines = new ArrayList<>();
    final List<Noticia> noticias = new ArrayList<>();

    Datos() {
        List<String> lineas;
        try {
            lineas = Files.readAllLines(fichero(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stubs/backend/datos.txt not found: run from the repository or set -Dbackend.datos=PATH", e);
        }
        for (String linea : lineas) {
            if (linea.isBlank() || linea.startsWith("#")) continue;
            String[] c = linea.split("\\|", -1);
            switch (c[0]) {
                case "K" -> config.put(c[1], c[2]);
                case "C" -> competiciones.put(n(c[1]), new Competicion(n(c[1]), c[2], c[3], c[4], Integer.parseInt(c[5], 16)));
                case "E" -> equipos.put(n(c[1]), new Equipo(n(c[1]), n(c[2]), c[3], c[4], Integer.parseInt(c[5], 16), c[6], c[7],
                        c[8], c[9], c[10], new ArrayList<>()));
                case "J" -> plantilla(equipos.get(n(c[1])), c[2].split(";"));
                case "P" -> {
                    String[] v = c[11].split("-");
                    partidos.put(n(c[1]), new Partido(n(c[1]), n(c[2]), n(c[3]), n(c[4]), c[5], n(c[6]), n(c[7]), c[8], c[9], c[10],
                            c[11].isEmpty() ? new int[0] : new int[]{n(v[0]), n(v[1]), n(v[2])}, c[12], c[13]));
                }
                case "A" -> otrosEventos.computeIfAbsent(n(c[1]), k -> new ArrayList<>()).add(new Evento(n(c[2]), n(c[3]), c[4], c[5], 0));
                case "H" -> historicos.add(new Historico(c[1], n(c[2]), n(c[3]), n(c[4]), c[5]));
                case "F" -> fichajes.add(new Fichaje(n(c[1]), c[2], c[3]));
                case "V" -> vines.add(new Vine(n(c[1]), n(c[2]), c[3]));
                case "N" -> noticias.add(new Noticia(n(c[1]), n(c[2]), c[3], c[4], c[5]));
                default -> throw new IllegalStateException("datos.txt: " + linea);
            }
        }
    }

    /** datos.txt: the system property backend.datos, else stubs/backend/datos.txt above the working folder or the classes. */
    private static Path fichero() {
        String propio = System.getProperty("backend.datos");
        if (propio != null) return Paths.get(propio);
        List<Path> desde = new ArrayList<>(List.of(Paths.get("").toAbsolutePath()));
        try {
            desde.add(Paths.get(Datos.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception e) {
            // no code source: the working folder only
        }
        for (Path p : desde)
            for (; p != null; p = p.getParent())
                if (Files.isRegularFile(p.resolve("stubs/backend/datos.txt"))) return p.resolve("stubs/backend/datos.txt");
        return Paths.get("stubs/backend/datos.txt");
    }

    static int n(String s) {
        return Integer.parseInt(s.trim());
    }

    /** The squad in datos.txt order: keeper, the sistema's lines from the back (last line forwards), three subs. */
    private void plantilla(Equipo e, String[] nombres) {
        String[] lineas = e.sistema().split("-");
        List<String> pos = new ArrayList<>(List.of("Portero"));
        for (int i = 0; i < lineas.length; i++)
            for (int k = 0; k < n(lineas[i]); k++)
                pos.add(i == 0 ? "Defensa" : i == lineas.length - 1 ? "Delantero" : "Centrocampista");
        pos.addAll(List.of("Portero", "Defensa", "Delantero"));
        for (int i = 0; i < nombres.length; i++) {
            Jugador j = new Jugador(e.id() * 100 + i + 1, e.id(), "" + (i + 1), nombres[i], pos.get(i));
            e.jugadores().add(j);
            jugadores.put(j.id(), j);
        }
    }

    static LocalDate fecha(int dia) {
        return LocalDate.now().plusDays(dia);
    }

    static boolean jugado(Partido p) {
        return !p.resultado().isEmpty();
    }

    static int[] goles(String resultado) {
        String[] g = resultado.split("-");
        return new int[]{n(g[0]), n(g[1])};
    }

    List<Partido> partidos(int comp) {
        return partidos.values().stream().filter(p -> p.comp() == comp).toList();
    }

    /** The team's matches by date and time. */
    List<Partido> partidosDe(int equipo) {
        return partidos.values().stream().filter(p -> p.local() == equipo || p.visitante() == equipo)
                .sorted(Comparator.comparingInt(Partido::dia).thenComparing(Partido::hora)).toList();
    }

    /** 1 won, 0 drawn, 2 lost, for the team in a finished match; -1 when it did not play it. */
    static int ganador(Partido p, int equipo) {
        if (!p.estado().equals("Fin.") || p.local() != equipo && p.visitante() != equipo) return -1;
        int[] g = goles(p.resultado());
        int d = p.local() == equipo ? g[0] - g[1] : g[1] - g[0];
        return d > 0 ? 1 : d == 0 ? 0 : 2;
    }

    /** The last five results (G/E/P): the streak before the season, then the season's finished matches. */
    String racha(Equipo e) {
        StringBuilder r = new StringBuilder(e.racha());
        for (Partido p : partidosDe(e.id())) {
            int g = ganador(p, e.id());
            if (g >= 0) r.append("EGP".charAt(g));
        }
        return r.substring(Math.max(0, r.length() - 5));
    }

    /** Starters in datos.txt order (keeper first). */
    static List<Jugador> titulares(Equipo e) {
        return e.jugadores().subList(0, 11);
    }

    static class Fila {
        final Equipo equipo;
        int pj, pg, pe, pp, af, ec;

        Fila(Equipo equipo) {
            this.equipo = equipo;
        }

        int pts() {
            return 3 * pg + pe;
        }
    }

    /** Standings of the competition's finished matches: "general", "local" (home matches) or "visitante". */
    List<Fila> clasificacion(int comp, String indice) {
        Map<Integer, Fila> filas = new LinkedHashMap<>();
        for (Equipo e : equipos.values()) if (e.comp() == comp) filas.put(e.id(), new Fila(e));
        for (Partido p : partidos(comp)) {
            if (!p.estado().equals("Fin.")) continue;
            int[] g = goles(p.resultado());
            for (int lado = 0; lado < 2; lado++) {
                if (indice.equals(lado == 0 ? "visitante" : "local")) continue;
                Fila f = filas.get(lado == 0 ? p.local() : p.visitante());
                int a = g[lado], c = g[1 - lado];
                f.pj++;
                f.af += a;
                f.ec += c;
                if (a > c) f.pg++;
                else if (a == c) f.pe++;
                else f.pp++;
            }
        }
        List<Fila> l = new ArrayList<>(filas.values());
        l.sort(Comparator.comparingInt(Fila::pts).thenComparingInt(f -> f.af - f.ec).thenComparingInt(f -> f.af).reversed()
                .thenComparing(f -> f.equipo.nombre()));
        return l;
    }

    /** The minute play has reached: 90 when finished, 45 at half time, else the minute; 0 before kick-off. */
    static int minutoJugado(Partido p) {
        if (!jugado(p)) return 0;
        if (p.estado().equals("Fin.")) return 90;
        return p.minuto().equals("Desc.") ? 45 : n(p.minuto());
    }

    /**
     * The match's events, in minute order: its goals (one per goal of the result, by a midfielder or forward), yellow
     * cards, a substitution a side once play has passed it, kick-off and, when finished, the end, and the match's A rows
     * of datos.txt. Drawn from a random sequence seeded by the match id, so every request gets the same events.
     */
    List<Evento> eventos(Partido p) {
        List<Evento> ev = new ArrayList<>();
        int fin = minutoJugado(p);
        if (fin == 0) return ev;
        Random r = new Random(p.id());
        int[] g = goles(p.resultado());
        ev.add(new Evento(2, 0, "inicio", "inicio", 0));
        for (int lado = 0; lado < 2; lado++) {
            Equipo e = equipos.get(lado == 0 ? p.local() : p.visitante());
            List<Jugador> tit = titulares(e);
            for (int i = 0; i < g[lado]; i++) {
                Jugador j = tit.get(6 + r.nextInt(5));
                ev.add(new Evento(lado, 1 + r.nextInt(fin), "goal", j.nombre(), j.id()));
            }
            List<Jugador> amonestables = new ArrayList<>(tit.subList(1, 11));
            for (int i = 1 + r.nextInt(3); i > 0; i--) {
                Jugador j = amonestables.remove(r.nextInt(amonestables.size()));
                ev.add(new Evento(lado, 1 + r.nextInt(fin), "yellow-card", j.nombre(), j.id()));
            }
            int cambio = 55 + r.nextInt(30);
            if (cambio <= fin)
                ev.add(new Evento(lado, cambio, "substitution",
                        "Entra " + e.jugadores().get(13).nombre() + "|Sale " + tit.get(5).nombre(), 0));
        }
        if (p.estado().equals("Fin.")) ev.add(new Evento(2, 90, "fin", "fin", 0));
        ev.addAll(otrosEventos.getOrDefault(p.id(), List.of()));
        ev.sort(Comparator.comparingInt(Evento::minuto));
        return ev;
    }

    /** The match's statistics (label, home, away), seeded by the match id and scaled to the minutes played. */
    List<String[]> estadisticas(Partido p) {
        List<String[]> l = new ArrayList<>();
        int fin = minutoJugado(p);
        if (fin == 0) return l;
        Random r = new Random(p.id() * 31L + 7);
        int[] g = goles(p.resultado());
        int[][] v = new int[2][];
        for (int lado = 0; lado < 2; lado++)
            v[lado] = new int[]{g[lado] + r.nextInt(6) * fin / 90, r.nextInt(8) * fin / 90, r.nextInt(10) * fin / 90,
                    (5 + r.nextInt(15)) * fin / 90, r.nextInt(5) * fin / 90, (10 + r.nextInt(20)) * fin / 90};
        int posesion = 35 + r.nextInt(31);
        l.add(new String[]{"Posesión", posesion + "%", (100 - posesion) + "%"});
        l.add(new String[]{"Tiros a puerta", "" + v[0][0], "" + v[1][0]});
        l.add(new String[]{"Tiros fuera", "" + v[0][1], "" + v[1][1]});
        l.add(new String[]{"Córner", "" + v[0][2], "" + v[1][2]});
        l.add(new String[]{"Faltas", "" + v[0][3], "" + v[1][3]});
        l.add(new String[]{"Fueras de juego", "" + v[0][4], "" + v[1][4]});
        l.add(new String[]{"Paradas del portero", "" + (v[1][0] - g[1]), "" + (v[0][0] - g[0])});
        l.add(new String[]{"Saques de banda", "" + v[0][5], "" + v[1][5]});
        l.add(new String[]{"Saques de falta", "" + v[1][3], "" + v[0][3]});
        return l;
    }

    /** Players with the most events of this action (goal, yellow-card) in the competition, most first, at most five. */
    List<Map.Entry<Jugador, Integer>> lideres(int comp, String accion) {
        Map<Jugador, Integer> cuenta = new LinkedHashMap<>();
        for (Partido p : partidos(comp))
            for (Evento e : eventos(p))
                if (e.accion().equals(accion)) cuenta.merge(jugadores.get(e.jugador()), 1, Integer::sum);
        List<Map.Entry<Jugador, Integer>> l = new ArrayList<>(cuenta.entrySet());
        l.sort(Map.Entry.<Jugador, Integer>comparingByValue().reversed().thenComparing(e -> e.getKey().nombre()));
        return l.subList(0, Math.min(5, l.size()));
    }

    /** Earlier meetings of the two teams, newest first: past seasons' and this season's finished matches before this one. */
    List<Historico> enfrentamientos(Partido p) {
        List<Historico> l = new ArrayList<>();
        for (Historico h : historicos)
            if (h.local() == p.local() && h.visitante() == p.visitante() || h.local() == p.visitante() && h.visitante() == p.local())
                l.add(h);
        for (Partido q : partidos.values())
            if (q.dia() < p.dia() && q.estado().equals("Fin.") && (q.local() == p.local() && q.visitante() == p.visitante()
                    || q.local() == p.visitante() && q.visitante() == p.local()))
                l.add(new Historico(competiciones.get(q.comp()).nombre(), q.dia(), q.local(), q.visitante(), q.resultado()));
        l.sort(Comparator.comparingInt(Historico::dia).reversed());
        return l;
    }
}
