/*
 * Builds the merged manifest, the R.java sources and the packaged resources that compilation and
 * Robolectric tests need, from the app's sources and its Android library archives. main() first
 * unpacks the archives with unpackAll, skipping any whose stamp is newer than the archive. It then
 * walks the unpacked library folders in a fixed order, and for each one adds its res folder to the
 * aapt command, notes its package for R generation and merges its manifest into the app's DOM
 * through mergeManifest, fix and expand. The merged manifest must be written before aapt runs,
 * since -M points at it, and the generated-sources folder is emptied just before that. The
 * properties written last name the same manifest, resource apk and assets folder that were handed
 * to aapt.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Stand-in for the Android Gradle plugin's resource steps, run by Maven (antrun) with
 * `java tools/AndroidRes.java <basedir> <builddir> <appPackage> [extraPackage...]`.
 *  0. unpacks target/aar-files/main/*.aar into target/aars/<name>/ and their classes.jar + libs/*.jar
 *     into target/classes; target/aar-files/test/*.aar classes into target/test-aar-classes
 *  1. merges the <application> children and <uses-permission> of every unpacked aar's
 *     AndroidManifest.xml into src/main/AndroidManifest.xml -> target/aapt/AndroidManifest.xml
 *  2. runs Debian's aapt over src/main/res + each aar's res: R.java for the app package and,
 *     via --extra-packages, for every library whose R.txt is non-empty; plus the binary
 *     resources apk (target/aapt/resources.ap_)
 *  3. writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
 */
public class AndroidRes {
  /**
   * Read with getAttributeNS, which only works because main builds the parser namespace-aware.
   */
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  /**
   * Passed to aapt as -I, the framework resources the app and library resources link against; aapt
   * fails if this file is absent.
   */
  static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

  public static void main(String[] a) throws Exception {
    // Needs at least three arguments; fewer throws ArrayIndexOutOfBoundsException before anything
    // is written.
    Path base = Paths.get(a[0]).toAbsolutePath(), build = Paths.get(a[1]).toAbsolutePath();
    String appPkg = a[2];
    Path aars = build.resolve("aars");
    unpackAll(build.resolve("aar-files/main"), aars, build.resolve("classes"));
    // Test archives land in aars-test, which the resource step never lists, so only their classes
    // are used.
    unpackAll(build.resolve("aar-files/test"), build.resolve("aars-test"), build.resolve("test-aar-classes"));
    Path out = build.resolve("aapt"), gen = build.resolve("generated-sources/aapt");
    Files.createDirectories(out);
    Files.createDirectories(gen);

    // Library order: resources of earlier -S dirs win. Put libraries that build on others
    // (material, then the rest) after the app's own res. Directory names are artifactId-version.
    List<Path> libs = new ArrayList<>();
    // With no unpacked archives libs stays empty and only the app's own res is packaged.
    if (Files.isDirectory(aars)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars)) { ds.forEach(libs::add); }
    // Example: appcompat-1.2.0, core-1.5.0 and material-1.4.0 sort as material-1.4.0,
    // appcompat-1.2.0, core-1.5.0.
    libs.sort(Comparator.comparing((Path p) -> p.getFileName().toString().startsWith("material-") ? 0 : 1)
        .thenComparing(p -> p.getFileName().toString()));

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    DocumentBuilder db = dbf.newDocumentBuilder();
    Document app = db.parse(base.resolve("src/main/AndroidManifest.xml").toFile());
    Element appRoot = app.getDocumentElement();
    Element appApp = first(appRoot, "application");
    // A created <application> gives library components a parent and gives the merged permissions a
    // node to be inserted before.
    if (appApp == null) { appApp = app.createElement("application"); appRoot.appendChild(appApp); }

    // -m puts R.java under package folders in the -J directory; --auto-add-overlay lets later -S
    // folders add resources the earlier ones lack, not only override them.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", out.resolve("AndroidManifest.xml").toString(),
        "-I", FRAMEWORK, "-J", gen.toString(), "-F", out.resolve("resources.ap_").toString()));
    Path appRes = base.resolve("src/main/res");
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    Path assets = base.resolve("src/main/assets");
    // aapt always gets an -A folder; without app assets an empty one is created, and that same
    // path goes into the test config.
    if (!Files.isDirectory(assets)) { assets = out.resolve("assets"); Files.createDirectories(assets); }
    cmd.add("-A"); cmd.add(assets.toString());

    // Arguments after the app package seed the set; LinkedHashSet keeps their order and drops
    // repeats.
    Set<String> extra = new LinkedHashSet<>(Arrays.asList(a).subList(3, a.length));
    for (Path lib : libs) {
      Path mf = lib.resolve("AndroidManifest.xml");
      // A folder without a manifest is skipped whole, so its res is not packaged either.
      if (!Files.exists(mf)) continue;
      Document d = db.parse(mf.toFile());
      String pkg = d.getDocumentElement().getAttribute("package");
      Path rtxt = lib.resolve("R.txt");
      // The app's own package is left out because aapt generates it anyway; an empty R.txt means
      // the library declares no resources.
      if (!pkg.equals(appPkg) && Files.exists(rtxt) && Files.size(rtxt) > 0) extra.add(pkg);
      Path res = lib.resolve("res");
      if (Files.isDirectory(res)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(res)) {
        // Only a res folder with at least one entry is passed as -S.
        if (ds.iterator().hasNext()) { cmd.add("-S"); cmd.add(res.toString()); }
      }
      mergeManifest(app, appRoot, appApp, d, pkg, appPkg);
    }
    // aapt takes the extra packages as one colon-separated list.
    if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }

    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    // Written only after every library is merged, because aapt reads this file through -M.
    t.transform(new DOMSource(app), new StreamResult(out.resolve("AndroidManifest.xml").toFile()));

    // delete stale R.java files from earlier runs (package set may change)
    if (Files.isDirectory(gen)) try (var w = Files.walk(gen)) {
      // Reverse order deletes files before their folders; gen itself stays, and a failed delete is
      // ignored.
      w.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(gen)).forEach(p -> p.toFile().delete());
    }
    // inheritIO sends aapt's output to this console.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    // Stops the build with aapt's own exit code.
    if (rc != 0) { System.err.println("aapt failed (" + rc + "): " + String.join(" ", cmd)); System.exit(rc); }

    Path cfgDir = build.resolve("test-classes/com/android/tools");
    Files.createDirectories(cfgDir);
    Properties cfg = new Properties();
    cfg.setProperty("android_merged_manifest", out.resolve("AndroidManifest.xml").toString());
    cfg.setProperty("android_resource_apk", out.resolve("resources.ap_").toString());
    cfg.setProperty("android_merged_assets", assets.toString());
    cfg.setProperty("android_custom_package", appPkg);
    // The paths are absolute because main made build absolute, so the tests can read them from any
    // working directory.
    try (OutputStream o = Files.newOutputStream(cfgDir.resolve("test_config.properties"))) { cfg.store(o, null); }
    System.out.println("[AndroidRes] R for " + appPkg + " + " + extra.size() + " library packages; "
        + out.resolve("resources.ap_"));
  }

  /** Unzip each .aar into outRoot/<name>/, then its classes.jar and libs/*.jar into classesDir. */
  static void unpackAll(Path aarFiles, Path outRoot, Path classesDir) throws IOException {
    // No archive folder means there is nothing to unpack.
    if (!Files.isDirectory(aarFiles)) return;
    List<Path> list = new ArrayList<>();
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarFiles, "*.aar")) { ds.forEach(list::add); }
    for (Path aar : list) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = outRoot.resolve(name);
      Path stamp = dir.resolve(".unpacked");
      // Skipped when the stamp is at least as new as the archive; the stamp is written last, so an
      // interrupted unpack runs again.
      if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) continue;
      unzip(Files.newInputStream(aar), dir, e -> true);
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs")))
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { ds.forEach(jars::add); }
      // All jars share one classes folder, and REPLACE_EXISTING lets a later jar overwrite a class
      // with the same path; each jar's manifest is left out.
      for (Path j : jars) unzip(Files.newInputStream(j), classesDir, e -> !e.equals("META-INF/MANIFEST.MF"));
      // Runs on each fresh unpack, before the stamp, so the rewritten files are what aapt sees.
      sanitizeRes(dir.resolve("res"));
      Files.write(stamp, new byte[0]);
    }
  }

  /**
   * Rewrite AAPT2-only syntax in library values files into what aapt (v1) accepts:
   * `<id name="x"/>` -> `<item type="id" name="x"/>`, and no `format=` on `<attr name="android:...">`
   * references inside declare-styleable ("Attribute android:alpha has already been defined").
   */
  static void sanitizeRes(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    // Matches an opening <attr ...> tag, self-closing or not, whose name starts with android:.
    java.util.regex.Pattern attr = java.util.regex.Pattern.compile("<attr\\b[^>]*name=\"android:[^\"]*\"[^>]*>");
    try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
      for (Path d : dirs) try (DirectoryStream<Path> files = Files.newDirectoryStream(d, "*.xml")) {
        for (Path f : files) {
          String x = new String(Files.readAllBytes(f), "UTF-8"), y = x;
          // Handles the self-closing form here and the empty open/close pair below, e.g. <id
          // name="x"></id> becomes <item type="id" name="x"/>.
          y = y.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
          y = y.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
          java.util.regex.Matcher m = attr.matcher(y);
          StringBuffer sb = new StringBuffer();
          while (m.find()) m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
          m.appendTail(sb);
          y = sb.toString();
          // A file is rewritten only when something changed.
          if (!y.equals(x)) Files.write(f, y.getBytes("UTF-8"));
        }
      }
    }
  }

  static void unzip(InputStream in, Path dest, java.util.function.Predicate<String> keep) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        // Entries whose normalized path would fall outside dest, such as ../x, are skipped, as are
        // names keep rejects.
        Path p = dest.resolve(e.getName()).normalize();
        if (!p.startsWith(dest) || !keep.test(e.getName())) continue;
        if (e.isDirectory()) { Files.createDirectories(p); continue; }
        Files.createDirectories(p.getParent());
        // Copies only the current entry's bytes; closing z at the end also closes in.
        Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Looks at direct children only and returns the first match, or null.
   */
  static Element first(Element parent, String name) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && ((Element) n).getTagName().equals(name)) return (Element) n;
    return null;
  }

  /**
   * Gives the android:name values of direct children with that tag; a child without the attribute
   * adds an empty string.
   */
  static Set<String> names(Element parent, String tag) {
    Set<String> s = new HashSet<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && ((Element) n).getTagName().equals(tag)) s.add(((Element) n).getAttributeNS(ANDROID_NS, "name"));
    return s;
  }

  /** Copy uses-permission and application components of a library manifest into the app's. */
  static void mergeManifest(Document app, Element appRoot, Element appApp, Document lib, String libPkg, String appPkg) {
    Element root = lib.getDocumentElement();
    // Rebuilt for each library, so permissions added from earlier libraries count as present.
    Set<String> perms = names(appRoot, "uses-permission");
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element) || !((Element) n).getTagName().equals("uses-permission")) continue;
      String name = ((Element) n).getAttributeNS(ANDROID_NS, "name");
      // Inserted before <application> so the permissions precede it; a name already present is not
      // added again.
      if (perms.add(name)) appRoot.insertBefore(fix(app.importNode(n, true), libPkg, appPkg), appApp);
    }
    Element libApp = first(root, "application");
    if (libApp == null) return;
    for (Node n = libApp.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) continue;
      String tag = ((Element) n).getTagName();
      // Relative names like .Foo are read against the library package before comparing.
      String name = expand(((Element) n).getAttributeNS(ANDROID_NS, "name"), libPkg);
      // The app's names are re-read for each child, so a component added by an earlier library is
      // not added twice; a child with no android:name matches as empty, so only the first nameless
      // element of each tag gets in.
      if (names(appApp, tag).contains(name) || names(appApp, tag).contains(expand(name, appPkg))) continue;
      // importNode copies the element and its subtree into the app document, and fix then edits
      // only that copy.
      appApp.appendChild(fix(app.importNode(n, true), libPkg, appPkg));
    }
  }

  /**
   * Only names starting with a dot are prefixed: .Foo in com.x becomes com.x.Foo, while Foo stays
   * Foo.
   */
  static String expand(String name, String pkg) { return name.startsWith(".") ? pkg + name : name; }

  /** ${applicationId} -> app package, ".Foo" class names -> library package; drop tools:* attrs. */
  static Node fix(Node n, String libPkg, String appPkg) {
    if (n instanceof Element) {
      Element e = (Element) n;
      NamedNodeMap attrs = e.getAttributes();
      // Walks the attributes backwards because removing one shrinks the map and shifts the later
      // indices.
      for (int i = attrs.getLength() - 1; i >= 0; i--) {
        Attr at = (Attr) attrs.item(i);
        if ("http://schemas.android.com/tools".equals(at.getNamespaceURI())) { e.removeAttributeNode(at); continue; }
        // Every attribute value gets ${applicationId} replaced, but only android:name is expanded
        // against the library package.
        String v = at.getValue().replace("${applicationId}", appPkg);
        if ("name".equals(at.getLocalName()) && ANDROID_NS.equals(at.getNamespaceURI())) v = expand(v, libPkg);
        at.setValue(v);
      }
      // Recurses into child elements; text and other node types pass through unchanged.
      for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) fix(c, libPkg, appPkg);
    }
    return n;
  }
}
