#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).

Usage: android_resources.py <project dir> <target dir>

1. Unpacks each library AAR that `copy-dependencies` put in target/aar: its classes.jar and libs/*.jar go into
   target/classes, its res/ (with the fixes aapt v1 needs) into target/aar-res/<name>.
2. Stages src/main/res (navigation graphs as res/xml, since aapt v1 has no res/navigation).
3. Runs Debian's aapt v1 against framework-res.apk: R.java for the app and target/resources.ap_ for Robolectric.
4. Writes an R class for each library package, with the app's ids, from that AAR's R.txt.
5. Writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
Steps 2-4 run only when the resources, the manifest, the assets or the AARs changed.
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.jalroza.agrinet'


def files_under(d):
	for root, _, names in os.walk(d):
		for n in sorted(names):
			yield os.path.join(root, n)


def unpack_aars(target):
	aar_dir, classes, res_root = (os.path.join(target, x) for x in ('aar', 'classes', 'aar-res'))
	os.makedirs(classes, exist_ok=True)
	libraries = []
	for name in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
		if not name.endswith('.aar'):
			continue
		lib = name[:-4]
		with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
			names = aar.namelist()
			stamp = os.path.join(res_root, lib + '.done')
			if not os.path.exists(stamp):
				for jar in [n for n in names if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]:
					tmp = os.path.join(target, 'aar-jar.tmp')
					with open(tmp, 'wb') as f:
						f.write(aar.read(jar))
					with zipfile.ZipFile(tmp) as j:
						for entry in j.namelist():
							if entry.endswith('.class'):
								j.extract(entry, classes)
					os.remove(tmp)
				for entry in names:
					if entry.startswith('res/') and not entry.endswith('/'):
						aar.extract(entry, os.path.join(res_root, lib))
				for entry in ('AndroidManifest.xml', 'R.txt'):
					if entry in names:
						aar.extract(entry, os.path.join(res_root, lib))
				fix_library_res(os.path.join(res_root, lib, 'res'))
				open(stamp, 'w').close()
		manifest = os.path.join(res_root, lib, 'AndroidManifest.xml')
		package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1) if os.path.exists(manifest) else None
		libraries.append((lib, package, os.path.join(res_root, lib)))
	return libraries


def fix_library_res(res):
	"""Rewrites the resource XML that aapt v1 rejects into the older forms it reads."""
	if not os.path.isdir(res):
		return
	for path in files_under(res):
		if not path.endswith('.xml'):
			continue
		text = open(path, encoding='utf-8').read()
		new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
		new = re.sub(r'(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")', r'\1\2', new)
		new = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
		if '/layout' in path:
			for ident in set(re.findall(r'"@id/([\w.]+)"', new)):
				if '"@+id/%s"' % ident in new:
					first_plain, first_plus = new.find('"@id/%s"' % ident), new.find('"@+id/%s"' % ident)
					if first_plain < first_plus:
						new = new.replace('"@id/%s"' % ident, '"@+id/%s"' % ident, 1)
		if new != text:
			open(path, 'w', encoding='utf-8').write(new)


def stage_app_res(project, target):
	src, staged = os.path.join(project, 'src/main/res'), os.path.join(target, 'res-app')
	shutil.rmtree(staged, ignore_errors=True)
	graphs = []
	for path in files_under(src):
		rel = os.path.relpath(path, src)
		folder = rel.split(os.sep)[0]
		if folder.startswith('navigation'):
			rel = os.path.join('xml' + folder[len('navigation'):], *rel.split(os.sep)[1:])
			graphs.append(os.path.splitext(os.path.basename(path))[0])
		out = os.path.join(staged, rel)
		os.makedirs(os.path.dirname(out), exist_ok=True)
		if path.endswith('.xml'):
			text = open(path, encoding='utf-8').read().replace('@navigation/', '@xml/')
			open(out, 'w', encoding='utf-8').write(text)
		else:
			shutil.copyfile(path, out)
	return staged, graphs


def read_symbols(path):
	"""R.txt lines: `int type name value` or `int[] styleable name { v, ... }`."""
	symbols = {}
	for line in open(path):
		parts = line.split(None, 3)
		if len(parts) == 4:
			symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
	return symbols


def write_r(out_dir, package, entries, extra=''):
	by_type = {}
	for (kind, name), (jtype, value) in sorted(entries.items()):
		by_type.setdefault(kind, []).append('\t\tpublic static final %s %s = %s;' % (jtype, name, value))
	body = ''.join('\tpublic static final class %s {\n%s\n\t}\n' % (k, '\n'.join(v)) for k, v in sorted(by_type.items()))
	path = os.path.join(out_dir, *package.split('.'), 'R.java')
	os.makedirs(os.path.dirname(path), exist_ok=True)
	open(path, 'w').write('package %s;\n\npublic final class R {\n%s%s}\n' % (package, body, extra))


def main():
	project, target = (os.path.abspath(a) for a in sys.argv[1:3])
	libraries = unpack_aars(target)
	manifest = os.path.join(project, 'src/main/AndroidManifest.xml')
	assets = os.path.join(project, 'src/main/assets')
	r_dir, symbols_dir = os.path.join(target, 'generated-sources/r'), os.path.join(target, 'r-symbols')
	apk = os.path.join(target, 'resources.ap_')

	digest = hashlib.sha256()
	for d in ('src/main/res', 'src/main/assets'):
		for path in files_under(os.path.join(project, d)):
			digest.update(path.encode())
			digest.update(open(path, 'rb').read())
	digest.update(open(manifest, 'rb').read())
	digest.update(repr(libraries).encode())
	digest.update(open(__file__, 'rb').read())
	stamp = os.path.join(target, 'resources.sha256')
	if not (os.path.exists(stamp) and open(stamp).read() == digest.hexdigest() and os.path.exists(apk)):
		staged, graphs = stage_app_res(project, target)
		shutil.rmtree(r_dir, ignore_errors=True)
		os.makedirs(r_dir)
		os.makedirs(symbols_dir, exist_ok=True)
		command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
			'-M', manifest, '-I', FRAMEWORK, '-S', staged]
		for _, _, lib_dir in libraries:
			if os.path.isdir(os.path.join(lib_dir, 'res')):
				command += ['-S', os.path.join(lib_dir, 'res')]
		if os.path.isdir(assets):
			command += ['-A', assets]
		command += ['-J', r_dir, '--output-text-symbols', symbols_dir, '-F', apk]
		result = subprocess.run(command, capture_output=True, text=True)
		if result.returncode:
			sys.stderr.write(result.stdout + result.stderr)
			sys.exit('aapt failed')

		symbols = read_symbols(os.path.join(symbols_dir, 'R.txt'))
		for _, package, lib_dir in libraries:
			lib_txt = os.path.join(lib_dir, 'R.txt')
			if package and package != PACKAGE and os.path.exists(lib_txt):
				wanted = {k: symbols[k] for k in read_symbols(lib_txt) if k in symbols}
				write_r(r_dir, package, wanted)
		if graphs:
			app_r = os.path.join(r_dir, *PACKAGE.split('.'), 'R.java')
			text = open(app_r).read().rstrip()
			aliases = ''.join('\t\tpublic static final int %s = xml.%s;\n' % (g, g) for g in graphs)
			text = text[:-1] + '\tpublic static final class navigation {\n%s\t}\n}\n' % aliases
			open(app_r, 'w').write(text)
		open(stamp, 'w').write(digest.hexdigest())

	config = os.path.join(target, 'test-classes/com/android/tools/test_config.properties')
	os.makedirs(os.path.dirname(config), exist_ok=True)
	open(config, 'w').write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
		'android_custom_package=%s\n' % (apk, manifest, assets, PACKAGE))


if __name__ == '__main__':
	main()
