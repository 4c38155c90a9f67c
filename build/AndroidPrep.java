// Build helper run by exec-maven-plugin in generate-sources (single-file Java program, no other tool).
// 1. Copies src/main/java and stubs/ into target/generated-sources/app, leaving out the files named in
//    build/left-out.txt (all of them are compiled when the third argument is "true").
// 2. Unpacks the AARs that maven-dependency-plugin copied: classes into target/classes (test-only AARs into
//    target/test-classes).
// 3. Rewrites a copy of each AAR's res/ into what Debian's aapt (v1) reads, runs aapt once for the app's R,
//    the resource apk and R.txt, then writes each library's R from its own R.txt with the app's values.
// 4. Writes com/android/tools/test_config.properties, through which Robolectric finds the resources.
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs the whole preparation in one pass from main: sources first, then AAR classes, then
 * resources. The static fields base and target are set at the start of main and every later step
 * resolves its paths against them, so no other method works before main has set them.
 */
public class AndroidPrep {
    /**
     * Set once in main from the first two arguments, made absolute so that paths resolved against
     * them stay valid regardless of the working directory aapt is started from.
     */
    static Path base, target;
    static final String APP_PACKAGE = "com.dalredor.megatvsapphiretvboxapp";
    /**
     * Debian's framework resource apk: passed to aapt with -I, and dumped by frameworkExtension to
     * learn which android: names it already defines.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * Arguments: project base directory, Maven target directory, path to the android-all jar (read
     * by frameworkExtension for real framework ids), and an optional fourth flag.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        Path androidAll = Paths.get(args[2]);
        // Only the exact string "true" as fourth argument compiles every source; a missing or
        // different argument keeps build/left-out.txt in force.
        boolean whole = args.length > 3 && args[3].equals("true");
        // Runs before viewBindings, which later checks generated-sources/app to decide whether a
        // layout's app view classes survived the left-out list.
        copySources(whole);
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        List<Path> mainAars = list(target.resolve("aars/main"), ".aar");
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        Path stamp = target.resolve("aars/.unpacked");
        // Cache key: the main AAR file names, the count of all AARs, and the modification times of
        // pom.xml and this program. A change in any of them unpacks classes again.
        String key = String.join(",", mainNames) + list(target.resolve("aars/all"), ".aar").size()
                + Files.getLastModifiedTime(base.resolve("pom.xml")) + Files.getLastModifiedTime(base.resolve("build/AndroidPrep.java"));
        // Skips unpacking when the stamp file holds the same key; the stamp is written only after
        // every AAR has been unpacked, so a failed run repeats the work.
        if (!Files.exists(stamp) || !Files.readString(stamp).equals(key)) {
            for (Path aar : mainAars) unpackClasses(aar, classes);
            for (Path aar : list(target.resolve("aars/all"), ".aar"))
                if (!mainNames.contains(aar.getFileName().toString())) unpackClasses(aar, testClasses);
            Files.writeString(stamp, key);
        }
        // Resources are rebuilt on every run; only class unpacking is cached.
        resources(mainAars, androidAll, testClasses);
    }

    /**
     * Returns an empty, mutable list when the directory is missing. Sorting fixes the order of
     * AARs, which later decides which library overwrites which when files collide and the order of
     * -S directories for aapt.
     */
    static List<Path> list(Path dir, String ext) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(ext)).sorted().collect(Collectors.toList());
        }
    }

    // ---- sources ----
    static void copySources(boolean whole) throws IOException {
        Path out = target.resolve("generated-sources/app");
        Set<String> leftOut = new HashSet<>();
        // With whole set, leftOut stays empty, so copyTree copies every .kt and .java file.
        if (!whole) {
            for (String line : Files.readAllLines(base.resolve("build/left-out.txt"))) {
                line = line.trim();
                // Each line is trimmed; blank lines and lines starting with # are ignored, the
                // rest are paths relative to the source root with forward slashes.
                if (!line.isEmpty() && !line.startsWith("#")) leftOut.add(line);
            }
        }
        // Clearing the output first keeps files removed from the source tree, or newly added to
        // left-out.txt, from lingering from an earlier run.
        deleteTree(out);
        Files.createDirectories(out);
        Path src = base.resolve("src/main/java");
        copyTree(src, out, leftOut);
        Path stubs = base.resolve("stubs");
        // stubs/servers/ holds the server replacements: they run on their own (and in the tests), not in the app
        if (Files.isDirectory(stubs)) copyTree(stubs, out, Set.of());
        // Removes the servers/ subtree that the stubs copy brought in, so it never reaches the app
        // compilation.
        deleteTree(out.resolve("servers"));
    }

    /**
     * With leftOut null every regular file is copied (used for assets); with a set, only .kt and
     * .java files whose relative path is not in it. Example: src/main/java/com/a/B.kt has rel
     * "com/a/B.kt", matched against left-out.txt lines as written.
     */
    static void copyTree(Path from, Path to, Set<String> leftOut) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                // Backslashes become slashes so the relative path matches left-out.txt entries on
                // Windows too.
                String rel = from.relativize(p).toString().replace('\\', '/');
                if (!Files.isRegularFile(p)) continue;
                if (leftOut != null && (!(rel.endsWith(".kt") || rel.endsWith(".java")) || leftOut.contains(rel))) continue;
                Path dest = to.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Does nothing when the directory is absent, so callers may clear paths that a first run has
     * not created yet.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every child path before its parent directory, so directories are
            // empty when deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    // ---- classes ----
    static void unpackClasses(Path aar, Path into) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unpackJar(in, into); }
                }
            }
        }
    }

    /**
     * The ZipInputStream wraps the caller's entry stream, which the caller's try block closes.
     */
    static void unpackJar(InputStream in, Path into) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // && binds tighter than ||, so this skips directories and META-INF entries except
            // service registrations and .kotlin_module files, which Kotlin reflection and
            // ServiceLoader read from the classpath.
            if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/") && !n.endsWith(".kotlin_module")) continue;
            Path dest = into.resolve(n);
            Files.createDirectories(dest.getParent());
            // Files.copy reads the ZipInputStream only up to the end of the current entry, so the
            // loop continues with the next entry.
            Files.copy(zin, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // ---- resources ----
    static final Pattern ID_REF = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
    static final Pattern ANDROID_REF = Pattern.compile("(?:android:|@android:(attr|color|dimen|style|drawable)/)([A-Za-z0-9_]+)");

    /**
     * Collects the app's and libraries' res trees, every id they name and every framework name
     * they use, then runs aapt once for the app's R, the resource apk and R.txt, writes library R
     * classes and view bindings, and finally the Robolectric config.
     */
    static void resources(List<Path> aars, Path androidAll, Path testClasses) throws Exception {
        Path work = target.resolve("aar-res");
        deleteTree(work);
        // Library assets are merged afresh each run into merged-assets, so stale files from
        // removed AARs must go first.
        deleteTree(target.resolve("merged-assets"));
        Files.createDirectories(work);
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> rTxt = new LinkedHashMap<>();
        Set<String> ids = new TreeSet<>();
        Set<String> androidNames = new TreeSet<>();
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            scanRes(appRes, ids, androidNames);
            // The app's res directory is added first; aapt's -S lets the first match take
            // precedence, so app resources override library ones.
            resDirs.add(appRes);
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve(name);
            String pkg = null;
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("AndroidManifest.xml")) {
                        String m = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        // The manifest inside an AAR is plain XML text, so the package attribute
                        // is read with a regex rather than an XML parser.
                        Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (mm.find()) pkg = mm.group(1);
                    } else if (n.equals("R.txt")) {
                        Path d = dir.resolve("R.txt");
                        Files.createDirectories(dir);
                        Files.copy(zip.getInputStream(e), d, StandardCopyOption.REPLACE_EXISTING);
                    } else if (n.startsWith("assets/")) {
                        // substring(7) drops the leading "assets/"; files of later AARs replace
                        // earlier ones with the same path.
                        Path d = target.resolve("merged-assets").resolve(n.substring(7));
                        Files.createDirectories(d.getParent());
                        Files.copy(zip.getInputStream(e), d, StandardCopyOption.REPLACE_EXISTING);
                    } else if (n.startsWith("res/")) {
                        Path d = dir.resolve(n);
                        Files.createDirectories(d.getParent());
                        byte[] bytes = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) {
                            // Library public.xml files are not written, so aapt receives no fixed
                            // public ids from libraries.
                            if (n.matches("res/values[^/]*/public\\.xml")) continue;
                            bytes = fixXml(new String(bytes, "UTF-8"), n).getBytes("UTF-8");
                        }
                        Files.write(d, bytes);
                        // Only set once a res/ file is actually written, so an AAR whose res held
                        // only public.xml adds no -S directory.
                        hasRes = true;
                    }
                }
            }
            if (hasRes) {
                scanRes(dir.resolve("res"), ids, androidNames);
                resDirs.add(dir.resolve("res"));
            }
            // A library R is written only when its package is known, it shipped an R.txt, and it
            // differs from the app package, whose R aapt already writes. A repeated package keeps
            // its first position but takes the later R.txt.
            if (pkg != null && Files.exists(dir.resolve("R.txt")) && !pkg.equals(APP_PACKAGE)) rTxt.put(pkg, dir.resolve("R.txt"));
        }
        // every id that any layout or resource names, declared once (lowest priority)
        Path idsDir = work.resolve("_ids/res/values");
        // Every id gathered by scanRes is declared once here so references to ids defined nowhere
        // still resolve; the TreeSet makes the list sorted and free of duplicates.
        Files.createDirectories(idsDir);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idsDir.resolve("ids.xml"), sb.append("</resources>\n").toString());
        // Added last, giving these declarations the lowest precedence among the -S directories.
        resDirs.add(work.resolve("_ids/res"));

        // Must run after all fixXml calls: it first inlines the macros those calls collected into
        // MACROS across the whole work tree.
        Path ext = frameworkExtension(androidNames, androidAll, work);

        Path rSrc = target.resolve("generated-sources/r");
        deleteTree(rSrc);
        Files.createDirectories(rSrc);
        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(symbols);
        Path apk = target.resolve("resources.ap_");
        // -m writes R.java into package directories under -J; --auto-add-overlay lets later -S
        // directories add resources that earlier ones lack instead of failing.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        // The extension apk, when present, is included before the framework so aapt can resolve
        // framework names missing from Debian's API 29 table.
        if (ext != null) { cmd.add("-I"); cmd.add(ext.toString()); }
        cmd.addAll(List.of("-I", FRAMEWORK, "-J", rSrc.toString(), "-F", apk.toString(),
                "--output-text-symbols", symbols.toString()));
        // the app's assets over the libraries' ones
        Path assets = target.resolve("merged-assets");
        // Copied after the AAR assets with REPLACE_EXISTING and no filter, so the app's asset wins
        // over a library's at the same path.
        if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), assets, null);
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        run(cmd, true);

        // library R classes from their own R.txt, with the values of the merged table
        Map<String, String> values = new HashMap<>();
        // Each R.txt line has four space-separated fields: kind, type, name, value. Example: "int
        // id btBack 0x7f0a0042" becomes key "id btBack" with value "int 0x7f0a0042".
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        // Each library R is rebuilt from the merged table, because a library's own R.txt values
        // differ from the ids aapt assigned in the combined package.
        for (Map.Entry<String, Path> e : rTxt.entrySet()) writeLibraryR(e.getKey(), e.getValue(), values, rSrc);
        // Writes bindings into the same generated R source tree, next to the app's R.java that
        // they import.
        viewBindings(appRes, rSrc);

        // Robolectric reads this properties file from the test classpath to find the resource apk,
        // manifest, package and merged assets.
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        StringBuilder p = new StringBuilder();
        p.append("android_resource_apk=").append(apk).append('\n');
        p.append("android_merged_manifest=").append(base.resolve("src/main/AndroidManifest.xml")).append('\n');
        p.append("android_custom_package=").append(APP_PACKAGE).append('\n');
        if (Files.isDirectory(assets)) p.append("android_merged_assets=").append(assets).append('\n');
        Files.writeString(cfg, p.toString());
    }

    static void scanRes(Path res, Set<String> ids, Set<String> androidNames) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                if (!f.toString().endsWith(".xml")) continue;
                String text = Files.readString(f);
                Matcher m = ID_REF.matcher(text);
                while (m.find()) ids.add(m.group(1));
                m = ANDROID_REF.matcher(text);
                while (m.find()) androidNames.add((m.group(1) == null ? "attr" : m.group(1)) + "/" + m.group(2));
                // Covers style items and styleable attrs written as name="android:x", recorded as
                // framework attrs.
                Matcher n = Pattern.compile("name=\"android:([A-Za-z0-9_]+)\"").matcher(text);
                while (n.find()) androidNames.add("attr/" + n.group(1));
            }
        }
    }

    // aapt2-only syntax rewritten for aapt v1
    static String fixXml(String x, String name) {
        if (!name.startsWith("res/values")) return x;
        x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        x = x.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // Only dimens whose whole value is digits and dots followed by % are rewritten, e.g.
        // <dimen name="w">50%</dimen> becomes a fraction item with value 50%.
        x = x.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // macros: drop their definitions and inline their values
        Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(x);
        Map<String, String> macros = new HashMap<>();
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
        x = m.replaceAll("");
        // Macros are stored in the static MACROS map shared by all files and AARs, so a later
        // definition with the same name replaces an earlier one.
        for (Map.Entry<String, String> e : macros.entrySet()) MACROS.put(e.getKey(), e.getValue());
        // android: attrs inside declare-styleable carry no format; an attr named twice in one styleable once
        StringBuffer out = new StringBuffer();
        Matcher ds = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(x);
        while (ds.find()) {
            // Strips format from android: attrs whether it precedes or follows the name, e.g.
            // <attr format="string" name="android:text"/> becomes <attr name="android:text"/>.
            String block = ds.group().replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                    .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            Set<String> seen = new HashSet<>();
            // Matches an attr either self-closed or with a body up to </attr>, so enum and flag
            // children are kept or dropped together with their attr.
            Matcher a = Pattern.compile("(?s)<attr(?: format=\"[^\"]*\")? name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)").matcher(block);
            StringBuffer b = new StringBuffer();
            while (a.find()) a.appendReplacement(b, seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group()) : "");
            a.appendTail(b);
            ds.appendReplacement(out, Matcher.quoteReplacement(b.toString()));
        }
        ds.appendTail(out);
        return out.toString();
    }

    /**
     * Filled by fixXml while AARs are unpacked and read by inlineMacros; it holds nothing until
     * fixXml has run.
     */
    static final Map<String, String> MACROS = new HashMap<>();

    // framework names newer than Debian's framework-res (API 29): a tiny package "android" with their real ids
    static Path frameworkExtension(Set<String> used, Path androidAll, Path work) throws Exception {
        inlineMacros(work);
        Set<String> known = new HashSet<>();
        // The dump lists every resource spec as android:type/name; those names are already
        // resolvable through the framework apk.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            Matcher m;
            for (String line; (line = r.readLine()) != null; )
                if ((m = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_]+)").matcher(line)).find())
                    known.add(m.group(1));
        }
        // Output is read to the end before waiting, so a full pipe cannot block aapt.
        p.waitFor();
        // A null parent limits lookup to the android-all jar, so android.R comes from it and not
        // from this program's classpath.
        URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null);
        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        int count = 0;
        for (String u : used) {
            if (known.contains(u)) continue;
            String type = u.substring(0, u.indexOf('/')), name = u.substring(u.indexOf('/') + 1);
            Integer id = null;
            try {
                // Loading without initialization is enough to read the static constant; a type or
                // name absent from android-all is skipped.
                Field f = Class.forName("android.R$" + type, false, cl).getField(name);
                id = f.getInt(null);
            } catch (ReflectiveOperationException e) { continue; }
            switch (type) {
                case "attr": values.append("  <attr name=\"").append(name).append("\" format=\"")
                        .append(name.equals("lStar") ? "float" : "reference|string|color|dimension|boolean|integer|float|fraction").append("\"/>\n"); break;
                case "color": values.append("  <color name=\"").append(name).append("\">#ff888888</color>\n"); break;
                case "dimen": values.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
                case "style": values.append("  <style name=\"").append(name).append("\"/>\n"); break;
                // Types other than attr, color, dimen and style are skipped before the counter, so
                // they never enter the extension.
                default: continue;
            }
            // public.xml fixes each resource to the id read from android-all, so R values match
            // the real framework.
            pub.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                    .append("\" id=\"0x").append(Integer.toHexString(id)).append("\"/>\n");
            count++;
        }
        if (count == 0) return null;
        Path dir = work.resolve("_android");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/values.xml"), values.append("</resources>\n").toString());
        Files.writeString(dir.resolve("res/values/public.xml"), pub.append("</resources>\n").toString());
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = dir.resolve("android-ext.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), false);
        return apk;
    }

    static void inlineMacros(Path work) throws IOException {
        if (MACROS.isEmpty()) return;
        try (Stream<Path> s = Files.walk(work)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                if (!f.toString().endsWith(".xml")) continue;
                String t = Files.readString(f);
                // Files without any macro reference are left untouched on disk.
                if (!t.contains("@macro/")) continue;
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
                StringBuffer b = new StringBuffer();
                while (m.find()) {
                    String v = m.group(1);
                    while (MACROS.containsKey(v)) {
                        v = MACROS.get(v);
                        if (v.startsWith("@macro/")) v = v.substring(7);
                    }
                    m.appendReplacement(b, Matcher.quoteReplacement(v));
                }
                m.appendTail(b);
                Files.writeString(f, b.toString());
            }
        }
    }

    /**
     * Writes pkg.R with one nested class per resource type, sorted by type name, each library
     * symbol taking the merged table's value.
     */
    static void writeLibraryR(String pkg, Path rTxt, Map<String, String> values, Path rSrc) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String v = values.get(f[1] + " " + f[2]);
            // A symbol missing from the merged table becomes 0, or an empty array for int[].
            String value = v == null ? (f[0].equals("int[]") ? "{ }" : "0") : v.substring(v.indexOf(' ') + 1);
            // When the merged kind differs from the library's (int against int[]), the default is
            // used so the field still compiles.
            if (v != null && !v.startsWith(f[0] + " ")) value = f[0].equals("int[]") ? "{ }" : "0";
            // Wraps a bare value for array fields, e.g. "0x7f010001" becomes "{ 0x7f010001 }".
            if (f[0].equals("int[]") && !value.startsWith("{")) value = "{ " + value + " }";
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static ").append(f[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("/* Written by build/AndroidPrep.java from the library's R.txt. */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        sb.append("}\n");
        Path out = rSrc.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
    }

    // ---- view binding: a class per layout, as Android's viewBinding writes them, unless the tree holds one ----
    static final Pattern VIEW_TAG = Pattern.compile("<([A-Za-z][A-Za-z0-9_.]*)((?:\\s+[A-Za-z0-9_:]+\\s*=\\s*\"[^\"]*\")*)\\s*/?>");

    /**
     * Writes one binding class per app layout name unless a binding is already in the source tree
     * or its views depend on app classes left out of the build.
     */
    static void viewBindings(Path appRes, Path out) throws IOException {
        Path have = base.resolve("src/main/java").resolve(APP_PACKAGE.replace('.', '/')).resolve("databinding");
        Map<String, Path> layouts = new TreeMap<>();
        if (!Files.isDirectory(appRes)) return;
        try (Stream<Path> s = Files.list(appRes)) {
            for (Path d : s.filter(d -> d.getFileName().toString().startsWith("layout")).sorted().collect(Collectors.toList()))
                try (Stream<Path> f = Files.list(d)) {
                    // Directories are listed in sorted order and putIfAbsent keeps the first file
                    // of each name, so plain layout/ wins over qualified variants such as
                    // layout-land/.
                    f.filter(x -> x.toString().endsWith(".xml")).forEach(x -> layouts.putIfAbsent(x.getFileName().toString().replace(".xml", ""), x));
                }
        }
        // a binding whose views are app classes left out of the build is left out with them
        Path app = target.resolve("generated-sources/app");
        Set<String> skipped = new HashSet<>();
        // Repeats until a pass skips nothing: skipping one binding can make another skipped, e.g.
        // a.xml includes b.xml whose view class was left out, so BBinding goes in one pass and
        // ABinding in the next.
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Map.Entry<String, Path> e : layouts.entrySet()) {
                String cls = camel(e.getKey(), true) + "Binding";
                if (skipped.contains(cls)) continue;
                Matcher m = VIEW_TAG.matcher(Files.readString(e.getValue()).replaceAll("(?s)<!--.*?-->", ""));
                while (m.find()) {
                    String t = viewType(m.group(1), m.group(2));
                    String p = t.replace('.', '/');
                    boolean missing = t.endsWith("Binding") ? skipped.contains(t)
                            : t.startsWith(APP_PACKAGE) && !Files.exists(app.resolve(p + ".kt")) && !Files.exists(app.resolve(p + ".java"));
                    if (missing) { skipped.add(cls); changed = true; break; }
                }
            }
        }
        for (Map.Entry<String, Path> e : layouts.entrySet()) {
            String cls = camel(e.getKey(), true) + "Binding";
            if (skipped.contains(cls)) continue;
            // A binding written by hand under the app's databinding package takes the place of a
            // generated one.
            if (Files.exists(have.resolve(cls + ".java")) || Files.exists(have.resolve(cls + ".kt"))) continue;
            String xml = Files.readString(e.getValue()).replaceAll("(?s)<!--.*?-->", "");
            Matcher m = VIEW_TAG.matcher(xml);
            String rootType = null;
            Map<String, String> fields = new LinkedHashMap<>();
            Map<String, String> ids = new LinkedHashMap<>();
            while (m.find()) {
                String tag = m.group(1), attrs = m.group(2);
                // requestFocus and tag elements are not views, so they get no field and cannot
                // become the root.
                if (tag.equals("xml") || tag.equals("requestFocus") || tag.equals("tag")) continue;
                String type = viewType(tag, attrs);
                // The first matched tag is the root; a merge root has no view of its own, so the
                // root field is a plain View.
                if (rootType == null) rootType = tag.equals("merge") ? "android.view.View" : type;
                Matcher id = Pattern.compile("android:id\\s*=\\s*\"@\\+?id/([A-Za-z0-9_]+)\"").matcher(attrs);
                // Fields are keyed by the camel-cased id; a repeated id keeps its first view type.
                if (id.find() && !fields.containsKey(camel(id.group(1), false))) {
                    fields.put(camel(id.group(1), false), type);
                    ids.put(camel(id.group(1), false), id.group(1));
                }
            }
            // A layout with no matched tag produces no class.
            if (rootType == null) continue;
            StringBuilder b = new StringBuilder("/* Written by build/AndroidPrep.java from res/layout/" + e.getKey() + ".xml, as Android's viewBinding does. */\n");
            b.append("package ").append(APP_PACKAGE).append(".databinding;\n\n");
            b.append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n");
            b.append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\nimport androidx.viewbinding.ViewBinding;\n");
            b.append("import ").append(APP_PACKAGE).append(".R;\n\n");
            b.append("public final class ").append(cls).append(" implements ViewBinding {\n");
            b.append("  @NonNull\n  private final ").append(rootType).append(" rootView;\n\n");
            for (Map.Entry<String, String> f : fields.entrySet())
                b.append("  @NonNull\n  public final ").append(f.getValue()).append(' ').append(f.getKey()).append(";\n\n");
            b.append("  private ").append(cls).append("(@NonNull View rootView) {\n");
            b.append("    this.rootView = (").append(rootType).append(") rootView;\n");
            for (Map.Entry<String, String> f : fields.entrySet()) {
                String t = f.getValue();
                // An include with an id gets the included layout's binding, bound to the view that
                // id finds.
                if (t.endsWith("Binding"))
                    b.append("    this.").append(f.getKey()).append(" = ").append(t).append(".bind(find(rootView, R.id.").append(ids.get(f.getKey())).append("));\n");
                else
                    b.append("    this.").append(f.getKey()).append(" = (").append(t).append(") find(rootView, R.id.").append(ids.get(f.getKey())).append(");\n");
            }
            b.append("  }\n\n");
            b.append("  private static View find(View rootView, int id) {\n");
            // The generated find checks the root itself before searching its children, since an
            // include's id can sit on the included root.
            b.append("    View view = rootView.getId() == id ? rootView : rootView.findViewById(id);\n");
            b.append("    if (view == null) {\n      throw new NullPointerException(\"Missing required view with ID: \".concat(rootView.getResources().getResourceName(id)));\n    }\n    return view;\n  }\n\n");
            b.append("  @Override\n  @NonNull\n  public ").append(rootType).append(" getRoot() {\n    return rootView;\n  }\n\n");
            b.append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n");
            b.append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {\n");
            b.append("    View root = inflater.inflate(R.layout.").append(e.getKey()).append(", parent, false);\n");
            b.append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n");
            b.append("  @NonNull\n  public static ").append(cls).append(" bind(@NonNull View rootView) {\n    return new ").append(cls).append("(rootView);\n  }\n}\n");
            Path f = out.resolve(APP_PACKAGE.replace('.', '/')).resolve("databinding").resolve(cls + ".java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, b.toString());
        }
    }

    /**
     * Maps a layout tag to the class of its field: includes to their binding, view tags to their
     * class attribute, dotted tags as written, bare names to their framework package.
     */
    static String viewType(String tag, String attrs) {
        if (tag.equals("include")) {
            Matcher l = Pattern.compile("layout\\s*=\\s*\"@layout/([A-Za-z0-9_]+)\"").matcher(attrs);
            return l.find() ? camel(l.group(1), true) + "Binding" : "android.view.View";
        }
        if (tag.equals("view")) {
            Matcher c = Pattern.compile("class\\s*=\\s*\"([^\"]+)\"").matcher(attrs);
            return c.find() ? c.group(1) : "android.view.View";
        }
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewStub": case "SurfaceView": case "TextureView": return "android.view." + tag;
            case "WebView": return "android.webkit.WebView";
            case "merge": case "fragment": return "android.view.View";
            // Any other bare tag is taken as an android.widget class, e.g. TextView becomes
            // android.widget.TextView.
            default: return "android.widget." + tag;
        }
    }

    /**
     * Drops each underscore and uppercases the next character: "tv_no_announcements" with upper
     * false gives "tvNoAnnouncements", "activity_main" with upper true gives "ActivityMain".
     */
    static String camel(String snake, boolean upper) {
        StringBuilder b = new StringBuilder();
        boolean up = upper;
        for (char c : snake.toCharArray()) {
            if (c == '_') { up = true; continue; }
            b.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return b.toString();
    }

    static void run(List<String> cmd, boolean quietWarnings) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        // On success, lines with warnings, entryCount, ResourceType W and blank lines are hidden;
        // on failure every line is printed before the exception.
        for (String line : out.split("\n"))
            if (rc != 0 || !(line.contains("warning") || line.contains("entryCount") || line.contains("ResourceType W") || line.isBlank())) System.out.println(line);
        if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + ")");
    }
}
