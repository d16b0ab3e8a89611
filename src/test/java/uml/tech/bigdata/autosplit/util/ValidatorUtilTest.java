/*
 * Checks that ValidatorUtil.valid returns false while a nested bean's @NotNull field is null and
 * true once that field is set.
 */
package uml.tech.bigdata.autosplit.util;

import static org.assertj.core.api.Assertions.assertThat;

import javax.validation.constraints.NotNull;

import org.junit.jupiter.api.Test;

class ValidatorUtilTest {
    static class Bean {
        @NotNull
        String did;
    }

    @Test
    void validIsFalseOnlyWhereAConstraintFails() {
        Bean bean = new Bean();
        assertThat(ValidatorUtil.valid(bean)).isFalse();
        bean.did = "d";
        assertThat(ValidatorUtil.valid(bean)).isTrue();
    }
}
