-- process_app_info / process_container_info: MapReduce job tracking (ProcessAppDao, ProcessContainerDao)
-- monitoring_data_test: hourly O3 readings (TimeUtil, DayUtil)
create table if not exists process_app_info (
	application_id varchar(100),
	job_id varchar(100),
	job_name varchar(200),
	job_state varchar(20),
	start_time timestamp,
	finish_time timestamp
);

create table if not exists process_container_info (
	application_id varchar(100),
	container_id varchar(100),
	node_ip varchar(50),
	node_name varchar(100),
	container_state varchar(20),
	container_type varchar(20),
	current_key text,
	current_value text,
	input_time timestamp,
	log_path varchar(500)
);

create table if not exists monitoring_data_test (
	uid integer,
	monitoring_id varchar(50),
	o3 double precision,
	format_time timestamp,
	"time_24Int" integer
);
