package com.obremex.babysprout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obremex.babysprout.util.EmailValidator;

import org.junit.Test;

/** The address rule that register, login and password recovery check before calling the server. */
public class EmailValidatorTest {
    @Test
    public void acceptsMailAddressesAndRefusesTheRest() {
        for (String ok : new String[] {"a@b.cn", "first.last+tag@mail.example.com", "user_1-x@my-host.org"}) {
            assertTrue(ok, EmailValidator.isValidEmail(ok));
        }
        for (String bad : new String[] {null, "", "plain", "me@example", "me@example.c", "@example.com",
                "me@.com", "me@example..com", "a b@example.com", " me@example.com", "me@example.com ",
                "me@@example.com", "me@example.com.", "me@example.c0m"}) {
            assertFalse(bad, EmailValidator.isValidEmail(bad));
        }
    }
}
