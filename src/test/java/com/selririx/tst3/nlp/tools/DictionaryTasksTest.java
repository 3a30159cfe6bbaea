/*
 * Loads build.xml into an Ant Project, runs its dictionary target to build an inflection jar from
 * the zipped test Hunspell data, then runs its query target with a series of queries and checks
 * the printed result lines. A separate test runs BuildDictionaryTask directly without a stemmer.
 */
package com.selririx.tst3.nlp.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selririx.tst3.nlp.spell.SpellDictionaryTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs build.xml's targets as the ant command does: the tasks come from the taskdef classpath
 * (target/classes, target/lib and the dictionary jar), so the core loader holds Ant's own classes and no more.
 */
public class DictionaryTasksTest {
    /**
     * Printed before and after the result lines; the Total line follows the closing one.
     */
    private static final String LINE = "-------------\n";

    @TempDir
    File dir;

    private Project project;

    /**
     * A fresh logger is attached for each run and removed in the finally block, so output never
     * spills into the next run's buffer, even when the target throws.
     */
    private String run(String target) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(new PrintStream(out, true));
        logger.setErrorPrintStream(new PrintStream(out, true));
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        try {
            project.executeTarget(target);
        } finally {
            project.removeBuildListener(logger);
        }
        return out.toString();
    }

    private List<String> query(String query) {
        project.setUserProperty("query", query);
        String out = run("query");
        // Keeps the text between the first and last separator: "---\nlock\npony\n---\nTotal: 2"
        // gives ["lock", "pony"], since split drops the trailing empty string.
        List<String> lines = Arrays.asList(out.substring(out.indexOf(LINE) + LINE.length(), out.lastIndexOf(LINE)).split("\n"));
        // The printed count must equal the number of lines taken, which also catches a wrong cut.
        assertTrue(out.contains(LINE + "Total: " + lines.size() + "\n"), out);
        return lines;
    }

    @Test
    public void buildsAndQueriesDictionaryThroughBuildXml() throws Exception {
        project = new Project();
        // findClass runs only after the platform parent fails, so JDK classes still load; Ant
        // classes are handed to the test's loader and anything else fails.
        project.setCoreLoader(new ClassLoader(ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                if (!name.startsWith("org.apache.tools.ant.")) {
                    throw new ClassNotFoundException(name);
                }
                return Project.class.getClassLoader().loadClass(name);
            }
        });
        // init sets up Ant's built-in tasks and types, which configureProject needs when parsing
        // build.xml.
        project.init();
        // User properties take precedence over properties that build.xml defines.
        project.setUserProperty("spell.zip", SpellDictionaryTest.zip(dir, "test").getPath());
        project.setUserProperty("spell.entry", "test");
        project.setUserProperty("dest.jar", new File(dir, "inflections.jar").getPath());
        ProjectHelper.configureProject(project, new File("build.xml"));

        assertTrue(run("dictionary").contains("Building jar"));
        // The second run builds nothing, because the jar is already up to date.
        assertTrue(run("dictionary").contains("Destination file is up to date"));

        assertEquals(List.of("lock", "locked", "unlock", "unlocked", "ponies", "pony", "pseudos",
                "walk", "walked", "walking", "walks", "wolllust"), query("spells"));
        assertEquals(List.of("pony", "pseudo"), query("spellbases ^p.*"));
        assertEquals(List.of("walk", "walked", "walking", "walks"), query("spellmorph walk"));
        // Stems come from the configured stemmer, so "ponies" stems to "poni".
        assertEquals(List.of("lock", "poni", "pseudo", "unlock", "walk"), query("stems"));
        assertEquals(List.of("lock", "locked", "ponies", "pony", "pseudos", "unlock", "unlocked",
                "walk", "walked", "walking", "walks"), query("inflections"));
        // The regex filters the forms of "walking" down to those ending in "s".
        assertEquals(List.of("walks"), query("inflect walking ^walk.*s$"));
        assertEquals(List.of("go"), query("stem went"));

        project.setUserProperty("query", "stemless");
        // An unknown query fails the target, and the message shows the accepted query forms.
        BuildException ex = assertThrows(BuildException.class, () -> run("query"));
        assertTrue(ex.getMessage().contains("<query>: (spells|spellbases|spellmorph <base>"));
    }

    @Test
    public void missingAttributeIsNamed() {
        // Every attribute but the stemmer is set, so execute must fail by naming that one.
        BuildDictionaryTask task = new BuildDictionaryTask();
        task.setProject(new Project());
        task.setDestJar(new File(dir, "inflections.jar"));
        task.setDestEntry("inflections.txt");
        task.setDestEncoding("UTF-8");
        BuildException ex = assertThrows(BuildException.class, task::execute);
        assertTrue(ex.getMessage().startsWith("'stemmer' attribute is missing"));
    }
}
