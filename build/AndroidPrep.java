// Build step for Maven (run by exec-maven-plugin as `java build/AndroidPrep.java ...`, JDK 11+ source launcher).
// Does what the Android Gradle plugin would do for a unit-test build:
//   1. unpacks the AARs that maven-dependency-plugin copied (main and test scope) and puts the classes of
//      each AAR (classes.jar + libs/*.jar) into target/classes resp. target/test-classes;
//   2. copies each AAR's res/ with small fixes so that aapt v1 + framework-res.apk (API 29) accepts it:
//        - drops resource dirs qualified -vNN with NN > 29 (values-v31 ... refer to API 31+ framework resources)
//        - <id name="x"/> (aapt2 syntax)              -> <item type="id" name="x"/>
//        - <attr name="android:x" format="..."/>       -> format removed (aapt v1: "already been defined")
//        - <dimen name="x">30%</dimen>                 -> <item type="dimen" format="fraction" name="x">30%</item>
//        - "@id/x" in layouts etc.                     -> "@+id/x" (aapt v1 rejects forward references)
//        - <macro name="x">v</macro> + "@macro/x"      -> expanded in place (aapt2 macros, material 1.6+)
//        - android:lStar (API 31, core 1.7+)           -> removed; R.styleable.*_android_lStar points at *_lStar
//   3. merges the <application> children of the AAR manifests into the app manifest;
//   4. runs aapt (app res first, then libraries, dependents before their dependencies) -> resource apk,
//      R.java of the app package and R.txt; writes one R.java per library package from its R.txt;
//   5. writes com/android/tools/test_config.properties for Robolectric;
//   6. makes a self-signed keystore (keytool, SAN = the stub host names) and a hosts file for the test JVM
//      (the host names of stubs/server/hosts.txt, all on --stubIp: the setting that points the app at this machine).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidPrep {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";
  static Map<String, String> opt = new HashMap<>();

  static String opt(String k, String def) { String v = opt.get(k); return v == null || v.isEmpty() ? def : v; }

  public static void main(String[] args) throws Exception {
    for (String a : args) { int i = a.indexOf('='); if (a.startsWith("--") && i > 0) opt.put(a.substring(2, i), a.substring(i + 1)); }
    long t0 = System.currentTimeMillis();
    Path base = Paths.get(opt("basedir", ".")).toAbsolutePath().normalize();
    Path target = base.resolve(opt("target", "target"));
    Path out = target.resolve("android");
    Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
    Path gen = target.resolve("generated-sources/android");
    Path manifest = base.resolve(opt("manifest", "src/main/AndroidManifest.xml"));
    Path appRes = base.resolve(opt("res", "src/main/res"));
    Path appAssets = base.resolve(opt("assets", "src/main/assets"));
    Path framework = Paths.get(opt("framework", "/usr/share/android-framework-res/framework-res.apk"));
    String aapt = opt("aapt", "aapt");
    int maxApi = Integer.parseInt(opt("maxApi", "29"));
    if (!Files.isRegularFile(framework)) die(framework + " missing: apt-get install android-framework-res");

    // 1. unpack AARs, classes into the class dirs (first removing what the last run put there)
    removeListed(out.resolve("extracted-classes.txt"));
    List<Aar> aars = new ArrayList<>();
    aars.addAll(unpack(out.resolve("aar-main"), out.resolve("aars"), classes, false));
    aars.addAll(unpack(out.resolve("aar-test"), out.resolve("aars"), testClasses, true));

    // 2. library res, fixed for aapt v1; ordered so that a library comes before its dependencies
    //    (its R.txt holds the resources of all its dependencies, so it is at least as long)
    List<Aar> withRes = aars.stream().filter(x -> !x.test && x.hasRes()).sorted(
        Comparator.comparingInt((Aar x) -> -x.rTxtLines()).thenComparing(x -> x.name)).collect(Collectors.toList());
    deleteTree(out.resolve("res"));
    int[] fixes = new int[1];
    for (Aar x : withRes) fixes[0] += copyRes(x.dir.resolve("res"), out.resolve("res").resolve(x.name), maxApi);

    // 3. manifest: app manifest + <application> children of the (main) AAR manifests
    String pkg = readPackage(manifest);
    Path merged = out.resolve("AndroidManifest.xml");
    mergeManifest(manifest, aars.stream().filter(x -> !x.test).collect(Collectors.toList()), pkg, merged);

    // 4. aapt
    deleteTree(gen); Files.createDirectories(gen);
    Path apk = out.resolve("resources.ap_");
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", merged.toString(), "-I", framework.toString(), "-J", gen.toString(), "-F", apk.toString(),
        "--output-text-symbols", out.toString()));
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (Aar x : withRes) { cmd.add("-S"); cmd.add(out.resolve("res").resolve(x.name).toString()); }
    if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
    Files.writeString(out.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    run(cmd, base);

    // library R classes: the fields of each library's R.txt, with the ids of the app's R.txt
    Map<String, String> ids = new HashMap<>();
    for (String l : Files.readAllLines(out.resolve("R.txt"))) { String[] f = l.split(" ", 4); if (f.length == 4) ids.put(f[1] + " " + f[2], l); }
    Set<String> done = new HashSet<>(Set.of(pkg));
    int libs = 0, missing = 0;
    for (Aar x : aars) {
      if (x.rTxtLines() == 0 || !done.add(x.pkg)) continue;
      missing += writeLibraryR(x, ids, gen); libs++;
    }

    // 5. Robolectric's build-system API
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + merged + "\nandroid_resource_apk=" + apk
        + "\nandroid_custom_package=" + pkg + "\n");

    // 6. stub hosts: a hosts file and a self-signed keystore whose SAN lists them
    Path hostsFile = base.resolve(opt("stubHostsFile", "stubs/server/hosts.txt"));
    if (Files.isRegularFile(hostsFile)) stubFiles(base, target.resolve("stub"), Files.readString(hostsFile), opt("stubIp", "127.0.0.1"));

    // copy-dependencies never deletes: drop its copies so that a version change leaves no stale AAR behind
    deleteTree(out.resolve("aar-main")); deleteTree(out.resolve("aar-test"));
    Files.write(out.resolve("extracted-classes.txt"), extracted);
    System.out.printf("AndroidPrep: %d AARs (%d with res, %d res fixes), R for %s + %d libraries (%d fields not found), %s in %d ms%n",
        aars.size(), withRes.size(), fixes[0], pkg, libs, missing, base.relativize(apk), System.currentTimeMillis() - t0);
  }

  static class Aar {
    String name; Path dir; String pkg; boolean test; int rLines = -1;
    boolean hasRes() {
      Path r = dir.resolve("res");
      if (!Files.isDirectory(r)) return false;
      try (Stream<Path> s = Files.walk(r)) { return s.anyMatch(Files::isRegularFile); }
      catch (IOException e) { throw new UncheckedIOException(e); }
    }
    int rTxtLines() {
      if (rLines < 0) try { Path r = dir.resolve("R.txt"); rLines = Files.exists(r) ? (int) Files.lines(r).filter(l -> !l.isBlank()).count() : 0; }
      catch (IOException e) { throw new UncheckedIOException(e); }
      return rLines;
    }
  }

  static List<Aar> unpack(Path aarDir, Path unpackRoot, Path classesDir, boolean test) throws Exception {
    List<Aar> res = new ArrayList<>();
    if (!Files.isDirectory(aarDir)) return res;
    List<Path> files;
    try (Stream<Path> s = Files.list(aarDir)) { files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    Files.createDirectories(classesDir);
    for (Path f : files) {
      Aar a = new Aar();
      a.name = f.getFileName().toString().replaceAll("\\.aar$", "");
      a.dir = unpackRoot.resolve(a.name); a.test = test;
      deleteTree(a.dir);
      unzip(f, a.dir, n -> true, false);
      List<Path> jars = new ArrayList<>();
      if (Files.exists(a.dir.resolve("classes.jar"))) jars.add(a.dir.resolve("classes.jar"));
      if (Files.isDirectory(a.dir.resolve("libs")))
        try (Stream<Path> s = Files.list(a.dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
      for (Path j : jars)   // never module-info (it would make target/classes a named module) nor the manifest
        unzip(j, classesDir, n -> !n.endsWith("module-info.class") && !n.startsWith("META-INF/versions/")
            && !n.equals("META-INF/MANIFEST.MF") && !n.matches("META-INF/.*\\.(SF|RSA|DSA)"), true);
      a.pkg = readPackage(a.dir.resolve("AndroidManifest.xml"));
      res.add(a);
    }
    return res;
  }

  // ---- resources ----
  static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)(?=-|$)");
  static final Pattern ID_TAG = Pattern.compile("<id\\b([^>]*?)(/>|>\\s*</id>)");
  static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen\\b([^>]*)>\\s*([-0-9.]+%p?)\\s*</dimen>");
  static final Pattern ANDROID_ATTR_WITH_FORMAT = Pattern.compile("<attr\\b[^>]*\\bname=\"android:[^\"]*\"[^>]*>");

  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  /** aapt2's <macro name="x">value</macro> (material 1.6+): aapt v1 has none, so expand @macro/x in place. */
  static Map<String, String> macros(Path res) throws IOException {
    Map<String, String> m = new HashMap<>();
    try (Stream<Path> s = Files.walk(res)) {
      for (Path p : (Iterable<Path>) s::iterator)
        if (p.toString().endsWith(".xml") && p.getParent().getFileName().toString().startsWith("values")) {
          Matcher x = MACRO.matcher(Files.readString(p, StandardCharsets.UTF_8));
          while (x.find()) m.put(x.group(1), x.group(2).trim());
        }
    }
    return m;
  }
  static String expandMacros(String s, Map<String, String> macros) {
    for (int i = 0; i < 5 && s.contains("@macro/"); i++)
      s = replaceAll(MACRO_REF, s, r -> macros.getOrDefault(r.substring(7), r));
    return s;
  }

  static int copyRes(Path from, Path to, int maxApi) throws IOException {
    int[] n = new int[1];
    Map<String, String> macros = macros(from);
    List<String> dropAttrs = Arrays.asList(opt("dropAndroidAttrs", "lStar").split(","));
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path rel = from.relativize(p);
        if (rel.getNameCount() == 0) continue;
        Matcher m = VERSION_QUALIFIER.matcher(rel.getName(0).toString());
        if (m.find() && Integer.parseInt(m.group(1)) > maxApi) { n[0]++; continue; } // e.g. values-v31: API > 29
        Path dst = to.resolve(rel.toString());
        if (Files.isDirectory(p)) { Files.createDirectories(dst); continue; }
        if (rel.getName(0).toString().startsWith("values") && p.toString().endsWith(".xml")) {
          String x = Files.readString(p, StandardCharsets.UTF_8), y = x;
          y = MACRO.matcher(y).replaceAll("");
          y = expandMacros(y, macros);
          for (String a : dropAttrs) {   // framework attrs newer than API 29 (android:lStar, API 31)
            y = y.replaceAll("<attr\\s+name=\"android:" + a + "\"[^>]*/>", "");
            y = y.replaceAll("<item\\s+name=\"android:" + a + "\"[^>]*>[^<]*</item>", "");
          }
          y = ID_TAG.matcher(y).replaceAll("<item type=\"id\"$1/>");             // aapt2's <id name=".."/>
          y = DIMEN_FRACTION.matcher(y).replaceAll("<item type=\"dimen\" format=\"fraction\"$1>$2</item>"); // <dimen>30%</dimen>
          y = replaceAll(ANDROID_ATTR_WITH_FORMAT, y, t -> t.replaceAll("\\s+format=\"[^\"]*\"", "")); // <attr name="android:x" format=..>
          if (!y.equals(x)) n[0]++;
          Files.writeString(dst, y, StandardCharsets.UTF_8);
        } else if (p.toString().endsWith(".xml")) {
          String x = Files.readString(p, StandardCharsets.UTF_8);
          String y = x.replace("\"@id/", "\"@+id/");   // aapt v1 rejects forward references to ids, aapt2 allows them
          y = expandMacros(y, macros);
          for (String a : dropAttrs) y = y.replaceAll("\\s+android:" + a + "=\"[^\"]*\"", "");
          if (!y.equals(x)) n[0]++;
          Files.writeString(dst, y, StandardCharsets.UTF_8);
        } else Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    return n[0];
  }

  static String replaceAll(Pattern p, String s, java.util.function.UnaryOperator<String> f) {
    Matcher m = p.matcher(s); StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m.group())));
    m.appendTail(sb); return sb.toString();
  }

  static int writeLibraryR(Aar x, Map<String, String> ids, Path gen) throws IOException {
    Map<String, List<String>> byType = new TreeMap<>();
    int missing = 0;
    for (String l : Files.readAllLines(x.dir.resolve("R.txt"))) {
      String[] f = l.split(" ", 4);
      if (f.length < 4) continue;
      String app = ids.get(f[1] + " " + f[2]);
      if (app == null && f[1].equals("styleable") && f[2].contains("_android_")) {
        // a dropped framework attr (e.g. ColorStateListItem_android_lStar): point at the library's own attr
        String alias = ids.get("styleable " + f[2].replace("_android_", "_"));
        if (alias != null) app = alias.replace(" " + f[2].replace("_android_", "_") + " ", " " + f[2] + " ");
      }
      if (app == null) { missing++; app = l; }  // e.g. a resource of an older appcompat that the library was built against
      String[] g = app.split(" ", 4);
      String decl = g[0].equals("int[]") ? "public static final int[] " + g[2] + " = " + g[3] + ";"
                                         : "public static final int " + g[2] + " = " + g[3] + ";";
      byType.computeIfAbsent(f[1], k -> new ArrayList<>()).add(decl);
    }
    StringBuilder sb = new StringBuilder("/* generated by build/AndroidPrep.java from " + x.name + "/R.txt */\npackage " + x.pkg + ";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, List<String>> e : byType.entrySet()) {
      sb.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey()).append("() {}\n");
      for (String d : e.getValue()) sb.append("    ").append(d).append('\n');
      sb.append("  }\n");
    }
    sb.append("}\n");
    if (missing > 0) System.out.println("AndroidPrep: " + x.pkg + ".R: " + missing + " fields of its R.txt are not in the app's (kept the library's values)");
    Path f = gen.resolve(x.pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb.toString());
    return missing;
  }

  // ---- manifest ----
  static DocumentBuilder db() throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance(); f.setNamespaceAware(true); return f.newDocumentBuilder();
  }
  static String readPackage(Path manifest) throws Exception {
    if (!Files.exists(manifest)) die("no manifest " + manifest);
    return db().parse(manifest.toFile()).getDocumentElement().getAttribute("package");
  }

  static void mergeManifest(Path appManifest, List<Aar> libs, String pkg, Path out) throws Exception {
    Document doc = db().parse(appManifest.toFile());
    Element root = doc.getDocumentElement();
    Element app = firstChild(root, "application");
    if (app == null) { app = doc.createElement("application"); root.appendChild(app); }
    Set<String> have = new HashSet<>();
    Map<String, Element> appChildren = new HashMap<>();
    for (Element e : children(app)) appChildren.put(e.getTagName() + ":" + e.getAttributeNS(ANDROID_NS, "name"), e);
    for (Element e : children(root)) have.add(e.getTagName() + ":" + e.getAttributeNS(ANDROID_NS, "name"));
    for (Aar x : libs) {
      Path m = x.dir.resolve("AndroidManifest.xml");
      if (!Files.exists(m)) continue;
      Element lroot = db().parse(m.toFile()).getDocumentElement();
      for (Element e : children(lroot))       // permissions
        if (e.getTagName().equals("uses-permission") && have.add("uses-permission:" + e.getAttributeNS(ANDROID_NS, "name")))
          root.insertBefore(importClean(doc, e, pkg), app);
      Element lapp = firstChild(lroot, "application");
      if (lapp == null) continue;
      for (Element e : children(lapp)) {
        if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) continue;
        String key = e.getTagName() + ":" + e.getAttributeNS(ANDROID_NS, "name");
        Element mine = appChildren.get(key);
        if (mine == null) { appChildren.put(key, (Element) app.appendChild(importClean(doc, e, pkg))); continue; }
        // same component declared twice (androidx.startup's InitializationProvider in every library that has an
        // initializer): merge the children (<meta-data> naming the initializers), as the manifest merger does
        Set<String> sub = new HashSet<>();
        for (Element c : children(mine)) sub.add(c.getTagName() + ":" + c.getAttributeNS(ANDROID_NS, "name"));
        for (Element c : children(e))
          if (!"remove".equals(c.getAttributeNS(TOOLS_NS, "node")) && sub.add(c.getTagName() + ":" + c.getAttributeNS(ANDROID_NS, "name")))
            mine.appendChild(importClean(doc, c, pkg));
      }
    }
    stripBlank(root);
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    Files.createDirectories(out.getParent());
    t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
  }
  static void stripBlank(Node n) {
    for (Node c = n.getFirstChild(), next; c != null; c = next) {
      next = c.getNextSibling();
      if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().isBlank()) n.removeChild(c); else stripBlank(c);
    }
  }
  static Element importClean(Document doc, Element e, String pkg) {
    Element c = (Element) doc.importNode(e, true);
    clean(c, pkg);
    return c;
  }
  static void clean(Element e, String pkg) {
    NamedNodeMap at = e.getAttributes();
    for (int i = at.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) at.item(i);
      if (TOOLS_NS.equals(a.getNamespaceURI())) e.removeAttributeNode(a);
      else a.setValue(a.getValue().replace("${applicationId}", pkg));
    }
    for (Element c : children(e)) clean(c, pkg);
  }
  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
    return l;
  }
  static Element firstChild(Element e, String tag) {
    for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
    return null;
  }

  // ---- stub hosts + keystore ----
  static void stubFiles(Path base, Path dir, String hostsList, String ip) throws Exception {
    List<String> hosts = Arrays.stream(hostsList.split("[,\\s]+")).filter(h -> !h.isEmpty()).collect(Collectors.toList());
    Files.createDirectories(dir);
    StringBuilder hf = new StringBuilder("127.0.0.1 localhost\n");
    for (String h : hosts) hf.append(ip).append(' ').append(h).append('\n');
    Files.writeString(dir.resolve("hosts"), hf.toString());
    Path ks = dir.resolve("stub.p12"), stamp = dir.resolve("stub.hosts");
    String want = ip + " " + String.join(",", hosts);
    if (Files.exists(ks) && Files.exists(stamp) && Files.readString(stamp).equals(want)) return;
    Files.deleteIfExists(ks);
    String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
    String san = hosts.stream().map(h -> "dns:" + h).collect(Collectors.joining(",")) + ",dns:localhost,ip:" + ip;
    String pw = opt("stubStorePassword", "changeit");
    run(List.of(keytool, "-genkeypair", "-noprompt", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
        "-validity", "3650", "-dname", "CN=stub", "-ext", "SAN=" + san, "-storetype", "PKCS12",
        "-keystore", ks.toString(), "-storepass", pw, "-keypass", pw), base);
    Files.writeString(stamp, want);
  }

  // ---- helpers ----
  static void run(List<String> cmd, Path dir) throws Exception {
    Process p;
    try { p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start(); }
    catch (IOException e) { die("cannot run " + cmd.get(0) + " (" + e.getMessage() + "): apt-get install aapt"); return; }
    String o = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (rc != 0) { System.out.print(o); die(cmd.get(0) + " exited " + rc); }
    if (!o.isBlank() && !cmd.get(0).endsWith("keytool")) System.out.print(o);
  }
  static final List<String> extracted = new ArrayList<>();
  static void removeListed(Path list) throws IOException {
    if (!Files.exists(list)) return;
    for (String f : Files.readAllLines(list)) Files.deleteIfExists(Paths.get(f));
  }
  static void unzip(Path zip, Path dest, java.util.function.Predicate<String> want, boolean record) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        Path p = dest.resolve(e.getName()).normalize();
        if (!p.startsWith(dest) || !want.test(e.getName())) continue;
        if (e.isDirectory()) { Files.createDirectories(p); continue; }
        Files.createDirectories(p.getParent());
        Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
        if (record) extracted.add(p.toString());
      }
    }
  }
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) { for (Path q : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(q); }
  }
  static void die(String msg) { System.err.println("AndroidPrep: " + msg); System.exit(1); }
}
