import { Duration, Stack } from 'aws-cdk-lib';
import { AttributeType, BillingMode, Table } from 'aws-cdk-lib/aws-dynamodb';
import {
  Chain, Choice, Condition, Errors, IChainable, INextable, JsonPath, Parallel, Pass, State,
  StateMachineFragment, Wait, WaitTime,
} from 'aws-cdk-lib/aws-stepfunctions';
import {
  DynamoAttributeValue, DynamoGetItem, DynamoProjectionExpression, DynamoPutItem, DynamoUpdateItem,
} from 'aws-cdk-lib/aws-stepfunctions-tasks';
import { Construct } from 'constructs';

/**
 * A state that can start a chain and be followed by another state.
 */
export interface IChainNextable extends IChainable, INextable {}

/**
 * optional capacity settings.
 */
export interface TableReadWriteCapacity {
  /** the number of read units to use for the lock table. */
  readonly readCapacity: number;
  /** the number of write units to use for the lock table. */
  readonly writeCapacity: number;
}

/**
 * properties for a `Semaphore` construct.
 */
export interface SemaphoreProps {
  /** A chainable task. */
  readonly job: IChainNextable;
  /** The maximum number of concurrent locks. */
  readonly limit: number;
  /** a unique name to avoid using the same table for concurrent locks. */
  readonly lockName: string;
  /** The state that can be passed into the next state. */
  readonly nextState: State;
  /** Optional property to set whether to add Comments to the state machine. */
  readonly comments?: boolean;
  /** Optional property to set whether to reuse the lock dynamodb table for any future usages. */
  readonly reuseLock?: boolean;
  /** optional read and write capacity units for the lock table. */
  readonly tableReadWriteCapacity?: TableReadWriteCapacity;
}

const TABLE_ID = 'StateMachineSemaphoreTable';
const OWNER = '#lockownerid';
const CONDITIONAL_CHECK_FAILED = 'DynamoDB.ConditionalCheckFailedException';

/** The lock names used in each stack, with their limit and how many times each was used. */
const locksByStack = new WeakMap<Stack, Map<string, { limit: number; uses: number }>>();

/**
 * Runs a job only while the execution holds one of `limit` slots of a lock kept in a DynamoDB table,
 * then goes on to the next state.
 */
export class Semaphore extends StateMachineFragment {
  /** The aggregated start state for this state chain. */
  public readonly startState: State;
  /** The aggregated end states for this state chain. */
  public readonly endStates: INextable[];

  constructor(scope: Construct, id: string, props: SemaphoreProps) {
    super(scope, id);
    const stack = Stack.of(this);
    const { lockName, limit } = props;
    const locks = locksByStack.get(stack) ?? new Map<string, { limit: number; uses: number }>();
    locksByStack.set(stack, locks);
    const used = locks.get(lockName);
    if (used && !props.reuseLock) {
      throw new Error(`The lock name '${lockName}' is already used in this stack; set reuseLock to true to use it again`);
    }
    if (used && used.limit !== limit) {
      throw new Error(`The reused lock '${lockName}' has limit ${limit}, but it was first used with limit ${used.limit}; the limits must be equal`);
    }
    let table = stack.node.tryFindChild(TABLE_ID) as Table | undefined;
    const capacity = props.tableReadWriteCapacity;
    if (table && capacity) {
      throw new Error(`tableReadWriteCapacity (read ${capacity.readCapacity}, write ${capacity.writeCapacity}) given for lock '${lockName}' only applies to the first Semaphore in a stack, which creates the lock table`);
    }
    table ??= new Table(stack, TABLE_ID, {
      partitionKey: { name: 'LockName', type: AttributeType.STRING },
      billingMode: capacity ? BillingMode.PROVISIONED : BillingMode.PAY_PER_REQUEST,
      readCapacity: capacity?.readCapacity,
      writeCapacity: capacity?.writeCapacity,
    });
    const uses = used ? used.uses + 1 : 1;
    locks.set(lockName, { limit, uses });

    const name = uses > 1 ? `${lockName}-${uses}` : lockName;
    const comment = (text: string) => (props.comments ? text : undefined);
    const key = { LockName: DynamoAttributeValue.fromString(lockName) };
    const owner = { [OWNER]: JsonPath.stringAt('$$.Execution.Id') };

    const acquire = new DynamoUpdateItem(this, `Acquire ${name} Lock`, {
      comment: comment(`Takes one of the ${limit} slots of lock ${lockName} for this execution, if one is free`),
      table,
      key,
      expressionAttributeNames: { '#currentlockcount': 'currentlockcount', ...owner },
      expressionAttributeValues: {
        ':increase': DynamoAttributeValue.fromNumber(1),
        ':limit': DynamoAttributeValue.fromNumber(limit),
        ':lockacquiredtime': DynamoAttributeValue.fromString(JsonPath.stringAt('$$.State.EnteredTime')),
      },
      updateExpression: `SET #currentlockcount = #currentlockcount + :increase, ${OWNER} = :lockacquiredtime`,
      conditionExpression: `currentlockcount <> :limit and attribute_not_exists(${OWNER})`,
      resultPath: '$.lockinfo.acquirelock',
    });
    const initialize = new DynamoPutItem(this, `Initialize ${name} Lock Item`, {
      comment: comment(`Creates the item of lock ${lockName} with no slot taken, on the lock's first use`),
      table,
      item: { ...key, currentlockcount: DynamoAttributeValue.fromNumber(0) },
      conditionExpression: 'attribute_not_exists(LockName)',
      resultPath: JsonPath.DISCARD,
    });
    const getCurrent = new DynamoGetItem(this, `Get Current ${name} Lock Record`, {
      comment: comment(`Reads whether this execution already holds a slot of lock ${lockName}`),
      table,
      key,
      expressionAttributeNames: owner,
      projectionExpression: [new DynamoProjectionExpression().withAttribute(OWNER)],
      consistentRead: true,
      resultSelector: {
        Item: JsonPath.objectAt('$.Item'),
        ItemString: JsonPath.jsonToString(JsonPath.objectAt('$.Item')),
      },
      resultPath: '$.lockinfo.currentlockitem',
    });
    const itemString = '$.lockinfo.currentlockitem.ItemString';
    const check = new Choice(this, `Check If ${name} Lock Already Acquired`, {
      comment: comment(`Goes on if this execution already holds a slot of lock ${lockName}, else waits`),
    });
    const acquired = new Pass(this, `Continue Because ${name} Lock Was Already Acquired`, {
      comment: comment(`This execution holds a slot of lock ${lockName}`),
    });
    const wait = new Wait(this, `Wait to Get ${name} Lock`, {
      comment: comment(`Waits before trying lock ${lockName} again`),
      time: WaitTime.duration(Duration.seconds(3)),
    });

    acquire
      .addRetry({ errors: ['DynamoDB.AmazonDynamoDBException'], maxAttempts: 0 })
      .addRetry({ errors: [Errors.ALL], maxAttempts: 6, backoffRate: 2 })
      .addCatch(initialize, { errors: ['DynamoDB.AmazonDynamoDBException'], resultPath: '$.lockinfo.acquisitionerror' })
      .addCatch(getCurrent, { errors: [CONDITIONAL_CHECK_FAILED], resultPath: '$.lockinfo.acquisitionerror' });
    initialize.addCatch(acquire, { resultPath: JsonPath.DISCARD }).next(acquire);
    getCurrent.next(check
      .when(Condition.and(Condition.isPresent(itemString), Condition.stringMatches(itemString, '*Z*')), acquired)
      .otherwise(wait.next(acquire)));

    const getLock = new Parallel(this, `Get ${name} Lock`, {
      comment: comment(`Waits until this execution holds one of the ${limit} slots of lock ${lockName}`),
      resultPath: JsonPath.DISCARD,
    }).branch(acquire);

    const release = new DynamoUpdateItem(this, `Release ${name} Lock`, {
      comment: comment(`Gives back the slot of lock ${lockName} that this execution holds`),
      table,
      key,
      expressionAttributeNames: { '#currentlockcount': 'currentlockcount', ...owner },
      expressionAttributeValues: { ':decrease': DynamoAttributeValue.fromNumber(1) },
      updateExpression: `SET #currentlockcount = #currentlockcount - :decrease REMOVE ${OWNER}`,
      conditionExpression: `attribute_exists(${OWNER})`,
      resultPath: JsonPath.DISCARD,
    });
    release
      .addRetry({ errors: [CONDITIONAL_CHECK_FAILED], maxAttempts: 0 })
      .addRetry({ errors: [Errors.ALL], maxAttempts: 5, backoffRate: 1.5 })
      .addCatch(props.nextState, { errors: [CONDITIONAL_CHECK_FAILED], resultPath: JsonPath.DISCARD });

    Chain.start(getLock).next(props.job).next(release).next(props.nextState);
    this.startState = getLock;
    this.endStates = props.nextState.endStates;
  }
}
