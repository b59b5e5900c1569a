package com.caldelin.bias.impl;

import bias.app.ServiceImplBase;
import bias.app.p13n.PersonalizationRule;
import bias.app.p13n.PersonalizationRuleList;
import bias.app.p13n.PersonalizationService;
import bias.security.User;

import java.util.Map;

public class PersonalizationServiceImpl extends ServiceImplBase implements PersonalizationService {

    private static String CONFIG_FILE = "p13n.properties";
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

        SimplePersonalizationRule result = new SimplePersonalizationRule();

        result.setName(name);
        result.setApplication(getApplication());

        // Only the rule named "happy", in any letter case, gets a property and result; any other
        // name yields a rule with just name and application.
        if (name.equalsIgnoreCase("happy")) {
            result.setProperty("firstname");
            result.setResult("fred");

        }

        return result;
    }

    @Override
    public void addRule(PersonalizationRule rule) throws Exception {

        // The null check must come first, since the space check calls indexOf on the name.
        if (rule.getName() == null) {
            throw new Exception("Rule does not have a name");
        }

        if (rule.getName().indexOf(" ") > -1) {
            throw new Exception("Rule name cannot contain a space");
        }


        write();
        // Reloading after the write rebuilds the cache from scratch.
        load();
    }

    @Override
    public void deleteRule(int index) throws Exception {
    }

    @Override
    public boolean evaluate(String rule, User user, Map parameters) throws Exception {


        return true;
    }

    private synchronized void write() throws Exception {

    }

    private synchronized void load() throws Exception {
        cache = new PersonalizationRuleList();

    }
    private static final long serialVersionUID = 1L;

}
