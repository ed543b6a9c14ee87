/*
 * Stand-in for the host platform's (Orbeon) directory scanner: lists the files
 * below a base folder whose relative names match an include pattern ("*"
 * within one folder, "**" across folders).
 */
package org.orbeon.oxf.processor.generator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DirectoryScanner {

    protected File basedir;

    protected String[] includes = { "**" };

    protected List<String> included = new ArrayList<String>();

    public void setBasedir(String basedir) {
        this.basedir = new File(basedir);
    }

    public void setIncludes(String[] includes) {
        this.includes = includes;
    }

    public void scan() {
        included.clear();
        List<Pattern> patterns = new ArrayList<Pattern>();
        for (String include : includes) {
            String regex = include.replace(".", "\\.").replace("?", "[^/]").replace("**/", "\u0001")
                    .replace("**", "\u0002").replace("*", "[^/]*").replace("\u0001", "(.*/)?").replace("\u0002", ".*");
            patterns.add(Pattern.compile(regex));
        }
        scan(basedir, "", patterns);
    }

    protected void scan(File folder, String prefix, List<Pattern> patterns) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        java.util.Arrays.sort(files);
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                scan(file, name + "/", patterns);
            } else {
                for (Pattern pattern : patterns) {
                    if (pattern.matcher(name).matches()) {
                        included.add(name);
                        break;
                    }
                }
            }
        }
    }

    public String[] getIncludedFiles() {
        return included.toArray(new String[included.size()]);
    }
}
