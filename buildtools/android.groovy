// Android build steps for Maven (run by gmavenplus in generate-sources; no Android SDK needed):
// 1. AARs: unzip, put classes.jar on the class paths, keep res/ and manifests for aapt.
// 2. Merged manifest: the app's plus the libraries' permissions and <application> children.
// 3. Debian aapt (v1) over a copy of the resources -> the app's R + target/resources.ap_; type ids shifted by 2
//    so the checked-in R classes (public.xml) keep their ids; res/navigation compiled as xml + R.navigation;
//    each library's R (the four checked in aside) holds the names of its R.txt with the app's ids.
// 4. kotlin-android-extensions remapped from the embeddable compiler's packages to the plain compiler's.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

APP = 'com.fenleren.anjizha'
KEEP = ['androidx.cardview', 'androidx.lifecycle.ktx', 'androidx.lifecycle.viewmodel.savedstate', 'androidx.savedstate.ktx']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
File base = project.basedir
File out = new File(project.build.directory)

// ---- source roots
project.addCompileSourceRoot(new File(base, 'stubs/libs').path)
project.addCompileSourceRoot(new File(out, 'generated-sources/r').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/server').path)

// ---- 1. AARs
def unzip(File zip, File dir) {
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            File f = new File(dir, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}

def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
def libs = []   // package, res/, manifest and R.txt of each main-scope AAR, in Maven's order
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(out, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) { unzip(a.file, dir); fixLibraryRes(new File(dir, 'res')) }
    File jar = new File(dir, 'classes.jar')
    if (!jar.exists()) new java.util.jar.JarOutputStream(new FileOutputStream(jar), new java.util.jar.Manifest()).close()
    a.file = jar
    a.artifactHandler = handler
    if (a.scope == 'test') return
    File man = new File(dir, 'AndroidManifest.xml')
    String pkg = parseXml(man).documentElement.getAttribute('package')
    File res = new File(dir, 'res')
    libs << [pkg: pkg, res: res.directory && res.list().length > 0 ? res : null, manifest: man, rtxt: new File(dir, 'R.txt')]
}

// aapt v1 (API 29) rejects some constructs of newer resource compilers: rewrite them in the build's copies.
def fixLibraryRes(File res) {
    if (!res.directory) return
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        String t = f.getText('UTF-8'), o = t
        if (f.parentFile.name.startsWith('values')) {
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1').replaceAll(/<attr\s+format="[^"]*"\s+(name="android:)/, '<attr $1')
        } else {
            t = t.replaceAll(/"@id\//, '"@+id/')
        }
        if (t != o) f.setText(t, 'UTF-8')
    }
}

def parseXml(File f) {
    def dbf = DocumentBuilderFactory.newInstance()
    dbf.namespaceAware = true
    dbf.newDocumentBuilder().parse(f)
}

// ---- 2. merged manifest
File merged = new File(out, 'merged/AndroidManifest.xml')
def doc = parseXml(new File(base, 'src/main/AndroidManifest.xml'))
def root = doc.documentElement
def appEl = root.getElementsByTagName('application').item(0)
def key = { el -> el.tagName + ':' + el.getAttributeNS(ANDROID_NS, 'name') }
def adopt   // a library element joins its like (same tag and android:name) or is copied in
adopt = { el, parent, pkg ->
    def same = parent.childNodes.find { it.nodeType == 1 && key(it) == key(el) }
    if (same) { el.childNodes.each { if (it.nodeType == 1 && it.tagName == 'meta-data') adopt(it, same, pkg) }; return }
    def n = doc.importNode(el, true)
    def walk
    walk = { e ->
        def attrs = e.attributes
        for (int i = attrs.length - 1; i >= 0; i--) {
            def at = attrs.item(i)
            if (at.namespaceURI == 'http://schemas.android.com/tools') e.removeAttributeNode(at)
            else if (at.namespaceURI == ANDROID_NS && at.localName == 'name' && at.value.startsWith('.')) at.value = pkg + at.value
        }
        e.childNodes.each { if (it.nodeType == 1) walk(it) }
    }
    walk(n)
    parent.appendChild(n)
}
libs.each { lib ->
    def ld = parseXml(lib.manifest)
    ld.documentElement.childNodes.each { el ->
        if (el.nodeType != 1) return
        if (el.tagName in ['uses-permission', 'permission']) adopt(el, root, lib.pkg)
        if (el.tagName == 'application') el.childNodes.each { if (it.nodeType == 1) adopt(it, appEl, lib.pkg) }
    }
}
merged.parentFile.mkdirs()
def sw = new StringWriter()
def tf = TransformerFactory.newInstance().newTransformer()
tf.transform(new DOMSource(doc), new StreamResult(sw))
merged.setText(sw.toString().replace('${applicationId}', APP), 'UTF-8')

// ---- 3. aapt
File appRes = new File(base, 'src/main/res')
File ap = new File(out, 'resources.ap_')
File rDir = new File(out, 'generated-sources/r')
long newest = [new File(base, 'pom.xml'), new File(base, 'buildtools/android.groovy'), new File(base, 'src/main/AndroidManifest.xml')].collect { it.lastModified() }.max()
appRes.eachFileRecurse { newest = Math.max(newest, it.lastModified()) }
if (!ap.exists() || ap.lastModified() < newest || !new File(rDir, APP.replace('.', '/') + '/R.java').exists()) {
    File copy = new File(out, 'res-app')
    copy.deleteDir()
    def navNames = []
    appRes.eachFileRecurse { f ->
        if (f.directory) return
        String dirName = f.parentFile.name
        if (dirName.startsWith('navigation')) { dirName = dirName.replaceFirst('navigation', 'xml'); navNames << f.name - ~/\.xml$/ }
        File t = new File(copy, dirName + '/' + f.name)
        t.parentFile.mkdirs()
        if (!f.name.endsWith('.xml')) { t.bytes = f.bytes; return }
        String s = f.getText('UTF-8').replace('@navigation/', '@xml/')
        if (f.name == 'public.xml') s = s.replaceAll(/0x7f([0-9a-fA-F]{2})/) { all, tt -> String.format('0x7f%02x', Integer.parseInt(tt, 16) - 2) }
        t.setText(s, 'UTF-8')
    }
    fixLibraryRes(copy)
    rDir.deleteDir(); rDir.mkdirs()
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', merged.path, '-I', FRAMEWORK,
               '-S', copy.path]
    libs.findAll { it.res }.each { cmd += ['-S', it.res.path] }
    cmd += ['-J', rDir.path, '--custom-package', APP, '-F', ap.path]
    def proc = cmd.execute()
    def err = new StringBuilder()
    proc.consumeProcessOutput(err, err)
    if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)
    // the app's R: comments dropped, type ids raised by 2, R.navigation = the graphs' ids (compiled as xml)
    File appR = new File(rDir, APP.replace('.', '/') + '/R.java')
    String r = appR.getText('UTF-8').replaceAll(/(?s)\/\*.*?\*\//, '').replaceAll(/\n\s*\n/, '\n')
    r = r.replaceAll(/0x7f([0-9a-f]{2})/) { all, tt -> String.format('0x7f%02x', Integer.parseInt(tt, 16) + 2) }
    if (navNames) {
        def nav = navNames.collect { n -> "        public static final int ${n}=" + (r =~ /(?s)class xml \{.*?int ${n}=(0x[0-9a-f]+);/)[0][1] + ';' }
        r = r.replaceFirst(/public static final class xml \{/, "public static final class navigation {\n${nav.join('\n')}\n    }\n    public static final class xml {")
    }
    appR.setText(r, 'UTF-8')
    // each library's R (but the four checked in): the names its R.txt lists, with the app's values
    def fields = [:]
    (r =~ /(?s)public static final class (\w+) \{(.*?)\n    \}/).each { m ->
        (m[2] =~ /public static final int(?:\[\])? (\w+)\s*=\s*([^;]+);/).each { f -> fields[m[1] + ' ' + f[1]] = f[0] }
    }
    libs.findAll { !(it.pkg in KEEP) && it.pkg != APP && it.rtxt.exists() }.groupBy { it.pkg }.each { pkg, ls ->
        def byType = new TreeMap()
        ls*.rtxt*.eachLine { line ->
            def w = line.split(' ')
            if (w.length > 2 && fields[w[1] + ' ' + w[2]]) byType.computeIfAbsent(w[1]) { new LinkedHashSet() } << fields[w[1] + ' ' + w[2]]
        }
        if (!byType) return
        File f = new File(rDir, pkg.replace('.', '/') + '/R.java')
        f.parentFile.mkdirs()
        f.setText("package ${pkg};\n\npublic final class R {\n" + byType.collect { t, fs ->
            "    public static final class ${t} {\n" + fs.collect { '        ' + it }.join('\n') + '\n    }\n' }.join('') + '}\n', 'UTF-8')
    }
    shiftApk(ap)
}

// ---- type id shift (+2 for every 0x7fTT) in resources.arsc and compiled XML
boolean isRef(int t) { t == 1 || t == 2 || t == 7 || t == 8 }
void shiftId(ByteBuffer b, int o) { int v = b.getInt(o); if ((v >>> 24) == 0x7f) b.putInt(o, v + 0x20000) }
void shiftValue(ByteBuffer b, int o) { if (isRef(b.get(o + 3) & 0xff)) shiftId(b, o + 4) }
int u16(ByteBuffer b, int o) { b.getShort(o) & 0xffff }
ByteBuffer le(byte[] x) { ByteBuffer.wrap(x).order(ByteOrder.LITTLE_ENDIAN) }

void shiftXml(byte[] x) {
    def b = le(x)
    if (x.length < 8 || u16(b, 0) != 3) return
    int p = u16(b, 2)
    while (p < x.length) {
        int t = u16(b, p), hs = u16(b, p + 2), sz = b.getInt(p + 4)
        if (t == 0x0180) for (int i = p + hs; i < p + sz; i += 4) shiftId(b, i)
        if (t == 0x0102) {
            int ext = p + hs, start = u16(b, ext + 8), asz = u16(b, ext + 10), n = u16(b, ext + 12)
            for (int i = 0; i < n; i++) shiftValue(b, ext + start + i * asz + 12)
        }
        if (t == 0x0104) shiftValue(b, p + hs + 4)
        p += sz
    }
}

byte[] typePool(ByteBuffer b, int s) {   // the package's type-name pool with two empty names in front
    int n = b.getInt(s + 8), styles = b.getInt(s + 12), flags = b.getInt(s + 16), strStart = b.getInt(s + 20), size = b.getInt(s + 4)
    if (styles != 0) throw new IllegalStateException('styled type names')
    byte[] data = Arrays.copyOfRange(b.array(), s + strStart, s + size)
    byte[] empty = (flags & 0x100) ? new byte[3] : new byte[4]
    int hdr = 28 + (n + 2) * 4
    int total = hdr + data.length + empty.length
    total = (total + 3) & ~3
    def o = le(new byte[total])
    o.putShort(0, (short) 1); o.putShort(2, (short) 28); o.putInt(4, total)
    o.putInt(8, n + 2); o.putInt(12, 0); o.putInt(16, flags & ~1); o.putInt(20, hdr); o.putInt(24, 0)
    o.putInt(28, data.length); o.putInt(32, data.length)
    for (int i = 0; i < n; i++) o.putInt(36 + i * 4, b.getInt(s + 28 + i * 4))
    System.arraycopy(data, 0, o.array(), hdr, data.length)
    o.array()
}

byte[] shiftArsc(byte[] x) {
    def b = le(x)
    def res = new ByteArrayOutputStream()
    int ths = u16(b, 2)
    res.write(x, 0, ths)
    int p = ths
    while (p < x.length) {
        int t = u16(b, p), sz = b.getInt(p + 4)
        if (t != 0x0200 || b.getInt(p + 8) != 0x7f) { res.write(x, p, sz); p += sz; continue }
        int phs = u16(b, p + 2), typeStr = b.getInt(p + 268), keyStr = b.getInt(p + 276)
        def body = new ByteArrayOutputStream()
        int delta = 0
        int c = p + phs
        while (c < p + sz) {
            int ct = u16(b, c), chs = u16(b, c + 2), csz = b.getInt(c + 4)
            if (c == p + typeStr) { byte[] np = typePool(b, c); delta = np.length - csz; body.write(np); c += csz; continue }
            if (ct == 0x0202) b.put(c + 8, (byte) (b.get(c + 8) + 2))
            if (ct == 0x0201) {
                b.put(c + 8, (byte) (b.get(c + 8) + 2))
                int n = b.getInt(c + 12), entries = c + b.getInt(c + 16)
                for (int i = 0; i < n; i++) {
                    int off = b.getInt(c + chs + i * 4)
                    if (off == -1) continue
                    int e = entries + off, esz = u16(b, e)
                    if (u16(b, e + 2) & 1) {
                        shiftId(b, e + 8)
                        int cnt = b.getInt(e + 12)
                        for (int j = 0; j < cnt; j++) { shiftId(b, e + esz + j * 12); shiftValue(b, e + esz + j * 12 + 4) }
                    } else shiftValue(b, e + esz)
                }
            }
            body.write(x, c, csz)
            c += csz
        }
        byte[] hdr = Arrays.copyOfRange(x, p, p + phs)
        def h = le(hdr)
        h.putInt(4, phs + body.size())
        if (keyStr > typeStr) h.putInt(276, keyStr + delta)
        h.putInt(272, h.getInt(272) + 2)
        res.write(hdr); body.writeTo(res)
        p += sz
    }
    byte[] r = res.toByteArray()
    le(r).putInt(4, r.length)
    r
}

void shiftApk(File ap) {
    File tmp = new File(ap.path + '.tmp')
    new ZipFile(ap).withCloseable { z ->
        new ZipOutputStream(new FileOutputStream(tmp)).withCloseable { zo ->
            z.entries().each { e ->
                byte[] d = z.getInputStream(e).bytes
                if (e.name == 'resources.arsc') d = shiftArsc(d)
                else if (e.name.endsWith('.xml')) shiftXml(d)
                def ne = new ZipEntry(e.name)
                if (e.method == ZipEntry.STORED) {
                    def crc = new CRC32(); crc.update(d)
                    ne.method = ZipEntry.STORED; ne.size = d.length; ne.compressedSize = d.length; ne.crc = crc.value
                }
                zo.putNextEntry(ne); zo.write(d); zo.closeEntry()
            }
        }
    }
    ap.delete(); tmp.renameTo(ap)
}

// ---- 4. kotlin-android-extensions for the plain (non-embeddable) compiler
File kae = new File(out, 'kae/kotlin-android-extensions.jar')
if (!kae.exists()) {
    def url = getClass().classLoader.getResource('org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar.class')
    File src = new File(new URI(url.toString().replaceFirst('^jar:', '').replaceFirst('!.*$', '')))
    def prefix = 'org/jetbrains/kotlin/com/intellij/'
    def rm = new Remapper() {
        @Override String map(String n) { n.startsWith(prefix) ? n.substring(21) : n }
    }
    kae.parentFile.mkdirs()
    new ZipFile(src).withCloseable { z ->
        new ZipOutputStream(new FileOutputStream(kae)).withCloseable { zo ->
            z.entries().each { e ->
                if (e.directory) return
                byte[] d = z.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cw = new ClassWriter(0)
                    new ClassReader(d).accept(new ClassRemapper(cw, rm), 0)
                    d = cw.toByteArray()
                } else if (!e.name.endsWith('.kotlin_module')) {
                    d = new String(d, 'ISO-8859-1').replace('org.jetbrains.kotlin.com.intellij.', 'com.intellij.').getBytes('ISO-8859-1')
                }
                zo.putNextEntry(new ZipEntry(e.name)); zo.write(d); zo.closeEntry()
            }
        }
    }
}
