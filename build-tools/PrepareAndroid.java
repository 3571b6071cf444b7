import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.core.type.JavaType;
import com.android.tools.build.jetifier.core.type.TypesMap;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by maven-antrun-plugin in generate-sources): jetifies the AARs built on the old
 * support library, unpacks every AAR's classes into target/classes and its res for aapt, runs aapt
 * to make R for the app and each library package plus the resource apk, and writes the
 * test_config.properties through which Robolectric finds them.
 * Usage: java PrepareAndroid.java BASEDIR FRAMEWORK_RES_APK
 */
public class PrepareAndroid {
    static final String[] JETIFY = {"material-dialogs.core", "com.yalantis.ucrop", "lollipin", "io.github.scwang90"};
    static final Pattern ID = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr[^>]*name=\"android:[^\"]*\"[^>]*>");
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path aarRes = target.resolve("aar-res");
        Path jetified = target.resolve("aars-jetified");
        Files.createDirectories(classes);
        Files.createDirectories(jetified);

        List<File> aars = new ArrayList<>();
        Set<FileMapping> toJetify = new LinkedHashSet<>();
        File[] found = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        List<File> sorted = new ArrayList<>(List.of(found));
        Collections.sort(sorted);
        for (File aar : sorted) {
            if (Stream.of(JETIFY).anyMatch(aar.getName()::contains)) {
                File out = jetified.resolve(aar.getName()).toFile();
                if (!out.exists()) toJetify.add(new FileMapping(aar, out));
                aars.add(out);
            } else {
                aars.add(aar);
            }
        }
        if (!toJetify.isEmpty()) jetify(toJetify);

        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        for (File aar : aars) {
            String name = aar.getName().replace(".aar", "");
            Path res = aarRes.resolve(name);
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar.toPath()))) {
                ZipEntry e;
                while ((e = zip.getNextEntry()) != null) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.readAllBytes(), classes);
                    } else if (n.startsWith("res/")) {
                        Path f = res.resolve(n);
                        Files.createDirectories(f.getParent());
                        byte[] data = zip.readAllBytes();
                        if (n.endsWith(".xml")) data = fixXml(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.write(f, data);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = PACKAGE.matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            if (Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res").toString());
        }
        if (Files.isDirectory(base.resolve("stubs/res"))) packages.add("com.andexert.library");
        packages.remove("com.mibenia.duang");

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--custom-package", "com.mibenia.duang", "--extra-packages", String.join(":", packages),
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        if (Files.isDirectory(base.resolve("stubs/res"))) cmd.addAll(List.of("-S", base.resolve("stubs/res").toString()));
        for (String r : resDirs) cmd.addAll(List.of("-S", r));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        cmd.addAll(List.of("-I", args[1], "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=com.mibenia.duang\n");
    }

    static void jetify(Set<FileMapping> files) {
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        // lollipin still names the long-gone ActionBarActivity
        config = config.setNewMap(config.getTypesMap().mergeWith(new TypesMap(Map.of(
                new JavaType("android/support/v7/app/ActionBarActivity"),
                new JavaType("androidx/appcompat/app/AppCompatActivity")))));
        Processor.Companion.createProcessor4(config, false, false, true, false, true, null,
                TimestampsPolicy.Companion.getKEEP_PREVIOUS()).transform2(files, true, false);
    }

    static String fixXml(String name, String xml) {
        xml = ID.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
        Matcher m = ANDROID_ATTR.matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
        m.appendTail(sb);
        xml = sb.toString();
        if (name.startsWith("res/layout")) xml = xml.replace("\"@id/", "\"@+id/");
        return xml;
    }

    static void unjar(byte[] jar, Path into) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                String n = e.getName();
                if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) continue;
                Path f = into.resolve(n);
                Files.createDirectories(f.getParent());
                Files.write(f, zip.readAllBytes());
            }
        }
    }
}
