/*
 * Runs as a worker thread that keeps a set of TimedTasks while each reports isTypingShown, polling
 * them once a second and dropping any that stop. TimedTask.refreshTasks runs whenever a task with
 * needsRepaint joins or leaves. addTask and removeTask notify the lock so that the sleeping loop
 * wakes.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue extends Thread {

	private Vector tasks = new Vector();

	public final void addTask(TimedTask task) {
		synchronized(tasks) {
			if (!tasks.contains(task)) {
				tasks.addElement(task);
				
				if (task.needsRepaint()) {
					TimedTask.refreshTasks();
				}
			}
			
			tasks.notifyAll();
		}
	}

	public final void removeTask(TimedTask task) {
		synchronized(tasks) {
			if (tasks.removeElement(task)) {
				if (task.needsRepaint()) {
					TimedTask.refreshTasks();
				}
			}
			
			tasks.notifyAll();
		}
	}

	public final void run() {
		while (true) {
			synchronized(tasks) {
				if (tasks.isEmpty()) {
					try {
						tasks.wait();
					} catch(Exception e) {
					}
				}
			}
			
			while (true) {
				synchronized(tasks) {
					for (int i = 0; i < tasks.size(); ++i) {
						TimedTask task = (TimedTask) tasks.elementAt(i);
						
						if (!task.isTypingShown()) {
							// i is stepped back after a removal so that the element shifted into
							// this index is not skipped.
							tasks.removeElementAt(i--);
							
							if (task.needsRepaint()) {
								TimedTask.refreshTasks();
							}
						}
					}
					
					if (tasks.isEmpty()) {
						break;
					}
					
					try {
						tasks.wait(1000);
					} catch(Exception e) {
					}
				}
			}
		}
	}

}
