/*
 * Checks an object against its bean-validation constraints with one shared Hibernate Validator,
 * logs each violation's property path and rejected value, and returns whether no violations were
 * found.
 */
package uml.tech.bigdata.autosplit.util;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.util.Iterator;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.hibernate.validator.HibernateValidator;

public class ValidatorUtil<T> {
    static Log log = LogFactory.get();
    /**
     * failFast(false) makes validate collect every violated constraint instead of stopping at the
     * first, so each one is logged.
     */
    private static Validator validator = Validation.byProvider(HibernateValidator.class).configure()
            .failFast(false).buildValidatorFactory().getValidator();

    public static <T> boolean valid(T obj){
        Set<ConstraintViolation<T>> constraintViolations = validator.validate(obj);
        Iterator<ConstraintViolation<T>> iterator = constraintViolations.iterator();
        iterator.forEachRemaining(c ->{
            log.info("失败参数:"+ c.getPropertyPath() + "=" + c.getInvalidValue());
        });
        // An empty violation set yields true.
        if (constraintViolations.size() > 0) {
            return false;
        }
        return true;
    }

}
