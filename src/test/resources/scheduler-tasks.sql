INSERT INTO OSAPCOMMON.OSAP_SCHEDULER_TASK (APP_NAME, TASK_NAME, CRON_EXPRESSION, BEAN_NAME, METHOD_NAME, SINGLETON, SERVER_NAME, START_TIME, END_TIME, DISABLED_FLAG) VALUES
('testapp', 'everySecond', '* * * * * ?', 'counter', 'tick', 'Y', '*', NULL, NULL, 'N'),
('TestApp', 'byName', '* * * * * ?', 'tocker', 'tick', 'N', '[node02][NODE01]', NULL, NULL, 'N'),
('TESTAPP', 'exactNode', '0 0 3 * * ?', 'counter', 'tick', 'Y', 'node01', TIMESTAMP '2030-01-01 00:00:00', TIMESTAMP '2031-01-01 00:00:00', 'N'),
('TESTAPP', 'startOnly', '0 0 4 * * ?', 'counter', 'tick', 'Y', '*', TIMESTAMP '2030-01-01 00:00:00', NULL, 'N'),
('TESTAPP', 'otherNode', '* * * * * ?', 'counter', 'tick', 'Y', 'node02', NULL, NULL, 'N'),
('TESTAPP', 'otherList', '* * * * * ?', 'counter', 'tick', 'Y', '[node011]', NULL, NULL, 'N'),
('TESTAPP', 'disabled', '* * * * * ?', 'counter', 'tick', 'Y', '*', NULL, NULL, 'Y'),
('OTHERAPP', 'otherApp', '* * * * * ?', 'counter', 'tick', 'Y', '*', NULL, NULL, 'N');
