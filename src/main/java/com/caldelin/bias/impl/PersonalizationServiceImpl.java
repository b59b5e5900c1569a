/*
 * Holds personalization rules in memory, loaded from p13n.properties in the application's resource
 * directory; init must run first, since every other method reads the cache. Each add or delete
 * changes the cache, writes every rule to the file and then reloads it, so after a change the
 * cache holds just what the file gives back, sorted by name. Lookup and evaluate find a rule by a
 * case-insensitive linear search and hand it the user and parameters.
 */
package com.caldelin.bias.impl;

import bias.app.ServiceImplBase;
import bias.app.p13n.PersonalizationRule;
import bias.app.p13n.PersonalizationRuleList;
import bias.app.p13n.PersonalizationService;
import bias.security.User;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class PersonalizationServiceImpl extends ServiceImplBase implements PersonalizationService {

    private static String CONFIG_FILE = "p13n.properties";
    /**
     * Null until load runs; each load replaces it with a new list, so a list taken earlier from
     * getRules keeps the old rules.
     */
    private PersonalizationRuleList cache;

    @Override
    public void init() throws Exception {
        load();
    }

    @Override
    public PersonalizationRuleList getRules() throws Exception {
        return cache;
    }

    @Override
    public PersonalizationRule getRule(String name) throws Exception {

        // Rule names are matched ignoring case.
        for (PersonalizationRule rule : cache) {
            if (rule.getName().equalsIgnoreCase(name)) {
                return rule;
            }
        }

        throw new Exception("Rule not found: " + name);
    }

    @Override
    public void addRule(PersonalizationRule rule) throws Exception {

        if (rule.getName() == null) {
            throw new Exception("Rule does not have a name");
        }

        if (rule.getName().indexOf(" ") > -1) {
            throw new Exception("Rule name cannot contain a space");
        }

        cache.add(rule);

        // The reload re-sorts the rules by name and merges rules of the same name into one, so
        // positions used by deleteRule can shift after an add.
        write();
        load();
    }

    @Override
    public void deleteRule(int index) throws Exception {
        // The index counts in the cache's current order, which after any load is name order.
        cache.remove(index);
        write();
        load();
    }

    @Override
    public boolean evaluate(String rule, User user, Map parameters) throws Exception {

        return getRule(rule).evaluate(user, parameters);
    }

    /**
     * The rules file in the application's resource directory.
     */
    private String getFileName() throws Exception {
        return getApplication().getConfiguration().getResourceDir() + "/" + CONFIG_FILE;
    }

    /**
     * Writes each rule as two entries, e.g. happy.property=firstname and happy.result=fred.
     */
    private synchronized void write() throws Exception {
        Properties props = new Properties();

        for (PersonalizationRule rule : cache) {
            // Every cached rule must be a SimplePersonalizationRule, or this cast throws before
            // the file is opened, leaving it unwritten.
            SimplePersonalizationRule simple = (SimplePersonalizationRule) rule;
            // A null part is left out; a rule with neither part writes no entry and is gone after
            // the reload.
            if (simple.getProperty() != null) {
                props.setProperty(simple.getName() + ".property", simple.getProperty());
            }
            if (simple.getResult() != null) {
                props.setProperty(simple.getName() + ".result", simple.getResult());
            }
        }

        FileOutputStream fos = new FileOutputStream(getFileName());
        try {
            props.store(fos, "Personalization rules");
        } finally {
            fos.close();
        }
    }

    /**
     * Reads the rules file into the cache, the rules in the order of their names. Without a file
     * there are no rules.
     */
    private synchronized void load() throws Exception {
        cache = new PersonalizationRuleList();

        Properties props = new Properties();
        try {
            FileInputStream fis = new FileInputStream(getFileName());
            try {
                props.load(fis);
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            // Any IOException, not only a missing file, leaves the cache empty.
            return;
        }

        TreeMap<String, SimplePersonalizationRule> rules = new TreeMap<String, SimplePersonalizationRule>();
        for (String key : props.stringPropertyNames()) {
            // The name is everything before the last dot: happy.property gives happy. Keys with no
            // dot, or with it first, are skipped, so a rule with an empty name is lost on reload.
            int dot = key.lastIndexOf('.');
            if (dot < 1) {
                continue;
            }
            String name = key.substring(0, dot);
            SimplePersonalizationRule rule = rules.get(name);
            if (rule == null) {
                rule = new SimplePersonalizationRule();
                rule.setName(name);
                rule.setApplication(getApplication());
                rules.put(name, rule);
            }
            // A key with another suffix still creates the rule, with both parts null.
            if (key.endsWith(".property")) {
                rule.setProperty(props.getProperty(key));
            } else if (key.endsWith(".result")) {
                rule.setResult(props.getProperty(key));
            }
        }
        cache.addAll(rules.values());
    }
    private static final long serialVersionUID = 1L;

}
