/*
 * Switches the routing key around each method carrying DataSourceAnnotation. Before the call it
 * pushes the thread's current key onto a per-thread stack and sets the annotation's key if the
 * holder knows it. After the call it pops and restores the saved key, so nested annotated calls
 * unwind in order. Order -1 puts this advice ahead of ordered advice with higher values.
 */
package com.qf.platform.aop;

import com.qf.platform.annotation.DataSourceAnnotation;
import com.qf.platform.config.dataSource.DynamicDataSourceContextHolder;

import java.util.Deque;
import java.util.LinkedList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Aspect
@Order(-1)
@Component
public class DynamicDataSourceAspect {

private final static Logger LOG = LoggerFactory.getLogger(DynamicDataSourceAspect.class);

	/**
	 * The keys that were current before each annotated call on this thread, restored after it.
	 */
	private final static ThreadLocal<Deque<String>> PREVIOUS = ThreadLocal.withInitial(LinkedList::new);
	
	@Before("@annotation(dataSourceAnnotation)")
	public void changeDataSource(JoinPoint point, DataSourceAnnotation dataSourceAnnotation) {
		String dsId = dataSourceAnnotation.value();
		// The old key is pushed even when dsId is unknown, so each pop after the call has a
		// matching push. LinkedList accepts the null pushed when no key was set.
		PREVIOUS.get().push(DynamicDataSourceContextHolder.getDateSoureType());
		if (!DynamicDataSourceContextHolder.existDateSoure(dsId)) {
			LOG.error("No data source found ...【" + dsId + "】");
		} else {
			DynamicDataSourceContextHolder.setDateSoureType(dsId);
		}
	}
	
	@After("@annotation(dataSourceAnnotation)")
	public void destroyDataSource(JoinPoint point, DataSourceAnnotation dataSourceAnnotation) {
		String previous = PREVIOUS.get().pop();
		// A null saved key calls clearDateSoureType instead of storing null.
		if (null == previous) {
			DynamicDataSourceContextHolder.clearDateSoureType();
		} else {
			DynamicDataSourceContextHolder.setDateSoureType(previous);
		}
	}
}
